/*
 * Runnable that closes GroupScheduleActivity's wait dialog once every member has finished.
 */
package com.quabelio.smartplugtr;

class GroupScheduleDismissTask implements Runnable {
	final GroupScheduleActivity activity;
	GroupScheduleDismissTask(GroupScheduleActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.waitDialog.dismiss();
	}
}
