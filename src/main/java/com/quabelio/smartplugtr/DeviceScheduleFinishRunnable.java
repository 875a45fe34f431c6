/*
 * Runnable that finishes the schedule screen; posting it makes the close run on the handler's
 * thread.
 */
package com.quabelio.smartplugtr;

class DeviceScheduleFinishRunnable implements Runnable {
	final DeviceScheduleActivity activity;

	DeviceScheduleFinishRunnable(DeviceScheduleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
