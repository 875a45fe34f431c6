/*
 * Runnable for the group timer. On a pending retry it resends the pending timer once and rearms
 * the 5-second timeout; otherwise it cancels the timeout and closes the dialog.
 */
package com.quabelio.smartplugtr;

class GroupTimerTask implements Runnable {
	final GroupTimerActivity activity;
	GroupTimerTask(GroupTimerActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.retryPending) {
			activity.sendTimer(activity.pendingTimer);
			activity.timerHandler.postDelayed(activity.timeoutTask, 5000);
			activity.retryPending = false;
		} else {
			activity.timerHandler.removeCallbacks(activity.timeoutTask);
			activity.timerDialog.dismiss();
		}
	}
}
