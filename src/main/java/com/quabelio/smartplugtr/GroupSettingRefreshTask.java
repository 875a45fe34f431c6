/*
 * Runnable that sends message 2 to the group setting handler, which closes the loading dialog and
 * reloads the device list.
 */
package com.quabelio.smartplugtr;

import android.os.Message;

class GroupSettingRefreshTask implements Runnable {
	final GroupSettingActivity activity;

	GroupSettingRefreshTask(GroupSettingActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage();
		msg.what = 2;
		activity.handler.sendMessage(msg);
	}
}
