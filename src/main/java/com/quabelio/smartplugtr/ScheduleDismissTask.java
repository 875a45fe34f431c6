package com.quabelio.smartplugtr;

class ScheduleDismissTask implements Runnable {
	final GroupScheduleActivity activity;
	ScheduleDismissTask(GroupScheduleActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.waitDialog.dismiss();
	}
}
