/*
 * Runnable that requests a monthly statistics email for one device. It builds auth headers from
 * the phone's uuid and token and form parameters from the activity's device, signal, price and
 * time zone state. It posts them through the activity's manager and passes the cleaned reply to
 * the activity handler as message 10, which ExportResultHandler parses. The loading dialog is
 * dismissed both after the post returns and on any exception.
 */
package com.quabelio.smartplugtr;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 邮件发送任务
 */
class EmailReportTask implements Runnable {
	final ExportActivity activity;
	final String email, month;

	EmailReportTask(ExportActivity activity, String email, String month) {
		this.activity = activity;
		this.email = email;
		this.month = month;
	}

	@Override
	public void run() {
		try {
			Map<String, String> headerValue = new HashMap<String, String>();
			headerValue.put("wislink_auth_uuid", activity.phoneInfo.getUuid());
			headerValue.put("wislink_auth_token", activity.phoneInfo.getToken());
			Map<String, String> params = new HashMap<String, String>();
			params.put("devuuid", activity.deviceInfo.getUuid());
			// The device name is the label plus the serial's last four characters, so serial
			// AB123456 gives Label(Outlet-3456); a serial shorter than four characters throws and
			// ends in the catch.
			params.put("devname", activity.deviceInfo.getLabel() +"(Outlet-"+activity.deviceInfo.getSerialNumber().substring(activity.deviceInfo.getSerialNumber().length() - 4, activity.deviceInfo.getSerialNumber().length()) + ")");
			params.put("emailaddr", email);
			params.put("devmac", activity.deviceInfo.getMac());
			params.put("devstrength", String.valueOf(activity.signalLevel));
			params.put("uprice", String.valueOf(activity.deviceInfo.getPrice()));
			params.put("engcy", activity.deviceInfo.getCurrency() == null ? "USD" : activity.deviceInfo.getCurrency());
			params.put("tzone", String.valueOf(activity.getUtcOffsetHours()));
			params.put("imonth", month);
			Log.e("ExportActivity", "调用HTTP发送　邮件:");
			String obj = activity.manager.post("https://iot.vendor.example:8080/v1/datastats/", params,
					headerValue);
			activity.loadingDialog.dismiss();
			Log.e("ExportActivity", "obj:" + obj);
			String tempObj = obj.replace("\\", "");
			Log.e("ExportActivity", "obj:" + tempObj);
			Message message = activity.handler.obtainMessage();
			message.what = 10;
			// Backslashes are removed and the first and last characters are dropped, so a reply of
			// "{\"success\":true}" arrives as {"success":true}.
			message.obj = tempObj.substring(1, tempObj.length() - 1);
			activity.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			activity.loadingDialog.dismiss();
		}
	}
}
