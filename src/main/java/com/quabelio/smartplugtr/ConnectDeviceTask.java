/*
 * Starts the device connection on the setup screen: it changes the loading dialog text, then opens
 * the connection and lets the activity's listener receive the outcome.
 */
package com.quabelio.smartplugtr;

import digimagus.quabelio.acplug.R;

// 连接设备task
class ConnectDeviceTask implements Runnable {
    final OtherNetworkActivity activity;

    ConnectDeviceTask(OtherNetworkActivity otherNetworkActivity) {
        this.activity = otherNetworkActivity;
    }

    public void run() {
        this.activity.loadingDialog.setMessage(this.activity.getString(R.string.conn_device));
        // The host is read from the acplug.setup.host system property if it is set, and otherwise
        // a fixed default is used; the port always comes from MainActivity.
        this.activity.connection.connect(System.getProperty("acplug.setup.host", "192.168.4.1"), MainActivity.DEVICE_PORT, this.activity.listener);
    }
}
