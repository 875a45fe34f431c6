/*
 * Runs when GroupScheduleActivity's 10 s wait ends. It closes the wait dialog and cancels any
 * repeat of itself. If some member still owes its schedule list or its post-deletion list, it
 * shows the offline notice.
 */
package com.quabelio.smartplugtr;

import digimagus.quabelio.acplug.R;

class GroupScheduleTimeoutTask implements Runnable {
	final GroupScheduleActivity activity;
	GroupScheduleTimeoutTask(GroupScheduleActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.waitDialog.dismiss();
		activity.mainHandler.removeCallbacks(activity.checkTask);
		if(activity.queryPending){
			activity.createDialog(null, activity.getString(R.string.group_offonline))
					.setPositiveButton(R.string.yes, null)
					.create().show();
		}else if(activity.settingPending){
			activity.createDialog(null, activity.getString(R.string.group_offonline))
					.setPositiveButton(R.string.yes, null)
					.create().show();
		}
	}
}//定时检测离线
