/*
 * Timeout for a schedule command, using activity.retried as a one-shot flag shared with the
 * sending code.
 */
package com.quabelio.smartplugtr;

class DeviceScheduleTimeoutRunnable implements Runnable {
	final DeviceScheduleActivity activity;

	DeviceScheduleTimeoutRunnable(DeviceScheduleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		// resend once; on the second timeout close the screen
		if (activity.retried) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				// The dialog reference is cleared after dismissal so it is not dismissed a second
				// time through this field.
				activity.progressDialog = null;
			}
			activity.finish();
		} else {
			activity.retried = true;
			activity.sendScheduleCommand(activity.pendingTarget, activity.pendingSchedule);
			// Rearms with the same runnable for 5000 ms, so the next expiry takes the retried
			// branch.
			activity.handler.postDelayed(activity.timeoutRunnable, 5000);
		}
	}
}
