/*
 * Receives the email request's reply on the handler's thread. Message 10 carries the JSON text
 * from EmailReportTask, and its success flag either closes the export screen or shows a failure
 * dialog with an OK button.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import digimagus.quabelio.acplug.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送邮件结果handler
 */
class ExportResultHandler extends Handler {
	final ExportActivity activity;
	ExportResultHandler(ExportActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what){
			case 10:
				try {
					// Unparseable text or a missing success key raises JSONException, which is
					// only logged, so the screen stays open and no prompt is shown.
					JSONObject object = new JSONObject(String.valueOf(msg.obj));
					Log.e("ExportActivity", "obj:" + object);
					boolean success = object.getBoolean("success");
					if (success) {
						activity.finish();
					} else {
						activity.createDialog(activity.getString(R.string.tips), activity.getString(R.string.email_send_fail))
								.setPositiveButton(R.string.ok, new DismissDialogListener(this))
								.create().show();
					}
				} catch (JSONException e) {
					Log.e("ExportActivity", "obj:解析异常");
					e.printStackTrace();
				}
				break;
		}
	}
}
