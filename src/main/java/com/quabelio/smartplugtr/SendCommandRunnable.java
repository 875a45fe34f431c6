package com.quabelio.smartplugtr;

class SendCommandRunnable implements Runnable {

	final ConnWiFIActivity activity;

	SendCommandRunnable(ConnWiFIActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.tcpClient.send(activity.configData, (byte) -127, activity.tcpListener);
	}
}
