package com.quabelio.smartplugtr;

import digimagus.quabelio.acplug.R;

class ConnectTcpRunnable implements Runnable {

	final ConnWiFIActivity activity;

	ConnectTcpRunnable(ConnWiFIActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.show(activity.getString(R.string.conn_device));
		activity.tcpClient.connect("192.168.4.1", 8803, activity.tcpListener);
	}
}
