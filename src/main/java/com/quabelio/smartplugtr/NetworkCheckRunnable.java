/*
 * Background reachability check for ChooseActivity that reports its outcome to the activity's
 * handler as a message code, counting consecutive failures in retryCount.
 */
package com.quabelio.smartplugtr;

import android.os.Message;

class NetworkCheckRunnable implements Runnable {
    final ChooseActivity activity;

    NetworkCheckRunnable(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Message msg = activity.handler.obtainMessage();
        if (BaseActivity.networkUtil.isReachable("www.baidu.com")) {
            activity.retryCount = 0;
            msg.what = 600;
        } else {
            // Example: the first failure makes retryCount 1 and sends 601, the second makes it 2
            // and sends 601, and the third makes it 3 and sends 602. A success at any point resets
            // the count to 0.
            activity.retryCount++;
            if (activity.retryCount >= 3) {
                msg.what = 602;
            } else {
                msg.what = 601;
            }
        }
        activity.handler.sendMessage(msg);
    }
}
