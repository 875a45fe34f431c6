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
				activity.createLoadingDialog(activity.getString(R.string.remove_device)).show();
				DeviceInfo info = (DeviceInfo) msg.obj;


				postDelayed(activity.refreshTask, 2000);
				BaseActivity.database.removeGroupDevice(activity.groupExtras.getInt("id"), info.getAddress());
				BaseActivity.groupMap.get(activity.groupExtras.getInt("id")).getDeviceAddresses().remove(info.getAddress());
				activity.groupDevices.remove(info);
				break;
			case 2:
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				activity.deviceAdapter.setDevices(activity.groupDevices);
				break;
		}
	}
}
