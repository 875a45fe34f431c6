/*
 * Posts the running connect counter to the activity's handler as message 100, carrying the seconds
 * count as text.
 */
package com.quabelio.smartplugtr;

class ConnectCounterTask implements Runnable {
    final NewDeviceActivity activity;

    ConnectCounterTask(NewDeviceActivity newDeviceActivity) {
        this.activity = newDeviceActivity;
    }

    public void run() {
        // Post-increment sends the value before counting up, so the first run sends "0", the next
        // "1", and so on.
        this.activity.handler.obtainMessage(100, String.valueOf(this.activity.elapsedSeconds++)).sendToTarget();
    }
}
