/*
 * Confirm button for removing a group member. It closes the dialog and sends message 1 with the
 * chosen device to the group setting handler, which does the removal.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.os.Message;

import com.quabelio.entities.DeviceInfo;

class RemoveDeviceClickListener implements DialogInterface.OnClickListener {
	final GroupSettingActivity activity;
	final DeviceInfo info;

	RemoveDeviceClickListener(GroupSettingActivity activity, DeviceInfo info){
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		Message msg = activity.handler.obtainMessage();
		msg.obj = info;
		msg.what = 1;
		activity.handler.sendMessage(msg);
	}
}
