/*
 * Runnable that, when a connecting dialog exists, dismisses it and schedules the reconnect task 2
 * seconds later; with no dialog it does nothing.
 */
package com.quabelio.smartplugtr;

class GuideDismissTask implements Runnable {
	final GuideActivity activity;
	GuideDismissTask(GuideActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		if (activity.connectingDialog != null) {
			activity.connectingDialog.dismiss();
			activity.handler.postDelayed(activity.reconnectTask, 2000);
		}

	}

}
