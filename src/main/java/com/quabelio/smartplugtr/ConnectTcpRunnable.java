/*
 * Shows the connecting dialog, then opens the activity's connection to the device on the setup
 * port.
 */
package com.quabelio.smartplugtr;

import digimagus.quabelio.acplug.R;

class ConnectTcpRunnable implements Runnable {

	final OtherNetworkActivity activity;

	ConnectTcpRunnable(OtherNetworkActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingDialog.setMessage(activity.getString(R.string.conn_device)).show();
		// The acplug.setup.host system property can override the host; otherwise the literal
		// default is used. Replies go to activity.listener.
		activity.connection.connect(System.getProperty("acplug.setup.host", "192.168.4.1"), MainActivity.DEVICE_PORT, activity.listener);
	}
}
