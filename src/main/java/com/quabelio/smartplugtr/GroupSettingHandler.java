/*
 * Handles group setting messages on the handler's thread. Message 1, sent by
 * RemoveDeviceClickListener, removes a device from the group; message 2, sent by
 * GroupSettingRefreshTask, closes the loading dialog and refills the adapter.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;

import com.quabelio.entities.DeviceInfo;

import digimagus.quabelio.acplug.R;

class GroupSettingHandler extends Handler {
	final GroupSettingActivity activity;
	GroupSettingHandler(GroupSettingActivity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1:
				activity.createDialog(activity.getString(R.string.remove_device)).show();
				DeviceInfo info = (DeviceInfo) msg.obj;


				// The refresh runs 2 seconds later, so the list is redrawn only after the removals
				// below have updated the database, the group map and devices.
				postDelayed(activity.refreshTask, 2000);
				BaseActivity.database.removeGroupDevice(activity.intentBundle.getInt("id"), info.getSerialNumber());
				BaseActivity.groupMap.get(activity.intentBundle.getInt("id")).getMembers().remove(info.getSerialNumber());
				activity.devices.remove(info);
				break;
			case 2:
				if (activity.loadingDialog != null) {
					activity.loadingDialog.dismiss();
				}
				activity.adapter.setItems(activity.devices);
				break;
		}
	}
}
