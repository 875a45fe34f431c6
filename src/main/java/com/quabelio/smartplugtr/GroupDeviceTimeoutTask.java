/*
 * Runnable that closes the activity's progress dialog and then finishes the group device screen.
 */
package com.quabelio.smartplugtr;

class GroupDeviceTimeoutTask implements Runnable {

	final GroupDeviceActivity activity;

	GroupDeviceTimeoutTask(GroupDeviceActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getProgressDialog(activity).dismiss();
		activity.finish();

	}

}
