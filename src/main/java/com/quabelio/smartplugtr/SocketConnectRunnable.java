/*
 * Opens the setup socket to the device through the shared SocketClient. The host comes from the
 * "acplug.setup.host" system property with a fixed fallback, and connection results are reported
 * to the activity's handler.
 */
package com.quabelio.smartplugtr;

import com.veldavik.aclibrary.SocketClient;

class SocketConnectRunnable implements Runnable {
    final ChooseWiFiActivity activity;

    SocketConnectRunnable(ChooseWiFiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SocketClient.getInstance().connect(System.getProperty("acplug.setup.host", "192.168.4.1"), MainActivity.DEVICE_PORT, activity.handler);
    }
}
