/*
 * Checks whether a fixed host is reachable and reports the result to the network handler. Success
 * sends 600 and resets the failure count. The first two consecutive failures send 601, and the
 * third and every later one send 105.
 */
package com.quabelio.smartplugtr;

import android.os.Message;

class NetworkCheckTask implements Runnable {
    final MainActivity activity;

    NetworkCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Message message = activity.networkHandler.obtainMessage();
        if (BaseActivity.networkUtil.isReachable("github.com")) {
            activity.failCount = 0;
            message.what = 600;
        } else {
            ++activity.failCount;
            if (activity.failCount >= 3) {
                message.what = 105;
            } else {
                message.what = 601;
            }
        }

        activity.networkHandler.sendMessage(message);
    }
}
