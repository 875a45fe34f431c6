/*
 * Once a minute on the service handler, checks whether MessageService is running and starts it if
 * not, then reposts itself. It keeps repeating until its callbacks are removed from that handler.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;

import com.veldavik.aclibrary.MessageService;

class ServiceKeepAliveTask implements Runnable {
    final MainActivity activity;

    ServiceKeepAliveTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isServiceRunning(activity, MessageService.class.getName())) {
            Intent intent = new Intent(activity, MessageService.class);
            activity.startService(intent);
        }

        activity.serviceHandler.postDelayed(this, 60000L);
    }
}
