/*
 * Watchdog for the device search that checks every two seconds. Once more than 30 seconds have
 * passed since startTime, it posts message 100 (no device found), closes the socket and stops the
 * search and query tasks.
 */
package com.quabelio.smartplugtr;

import android.os.Message;

class ScanTimeoutRunnable implements Runnable {
    final ChooseWiFiActivity activity;

    ScanTimeoutRunnable(ChooseWiFiActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        activity.now = System.currentTimeMillis();
        if (activity.now - activity.startTime > 30 * 1000) {
            Message message = activity.handler.obtainMessage();
            message.what = 100;
            activity.handler.sendMessage(message);
            activity.socketClient.close();
            activity.handler.removeCallbacks(activity.searchTask);
            activity.handler.removeCallbacks(activity.queryTask);
            // If the live scan found nothing, the cached list is shown so the user still has
            // networks to choose from.
            if (activity.wifiList.size() <= 0) {
                activity.wifiList.addAll(activity.cachedWifiList);
                activity.adapter.notifyDataSetChanged();
            }
        } else {
            // If startTime were still 0, the difference would exceed 30000 on the first run, so
            // startTime must be set before the first post.
            activity.handler.postDelayed(this, 2 * 1000);
        }
    }
}
