/*
 * Sends the activity's stored payload over its connection with type byte -127; replies go to
 * activity.listener.
 */
package com.quabelio.smartplugtr;

class SendCommandRunnable implements Runnable {

	final OtherNetworkActivity activity;

	SendCommandRunnable(OtherNetworkActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.connection.send(activity.payload, (byte) -127, activity.listener);
	}
}
