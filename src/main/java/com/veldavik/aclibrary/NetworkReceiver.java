/*
 * Ignores the broadcast's extras and recomputes the state from the active network each time. It
 * writes the result into every MessageService state field and sends it to the app as a message
 * code. A reconnect is queued on the service executor only when the previous state was none.
 */
package com.veldavik.aclibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity for the service: keeps the network state at 10000 (none), 100001 (Wi-Fi)
 * or 100002 (mobile), tells the app, and reconnects MQTT when a network comes back.
 */
class NetworkReceiver extends BroadcastReceiver {
    final MessageService service;

    NetworkReceiver(MessageService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network still connecting counts as none, and any connected type other than Wi-Fi,
        // Ethernet for example, reports as mobile.
        int newState = info == null || !info.isConnected() ? 10000
                : info.getType() == ConnectivityManager.TYPE_WIFI ? 100001 : 100002;
        // Compared with the old value before it is overwritten below. At service start state is 0,
        // so the first pass never counts as regained.
        boolean regained = newState != 10000 && MessageService.state == 10000;
        MessageService.networkState = newState;
        MessageService.connectState = newState;
        MessageService.connectionState = newState;
        MessageService.connectionMode = newState;
        MessageService.state = newState;
        // Sent on every broadcast, even when the state is unchanged.
        MessageService.sendToApp(newState, null);
        // Without stored credentials there is nothing to reconnect with, so no task is queued.
        if (regained && MessageService.credentials != null) {
            service.executor.execute(new ConnectTask(this));
        }
    }
}
