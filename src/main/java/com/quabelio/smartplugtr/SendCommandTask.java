/*
 * Sends the activity's payload over its connection, tagged with the byte -127, and reports to the
 * activity's listener.
 */
package com.quabelio.smartplugtr;

class SendCommandTask implements Runnable {
    final OtherNetworkActivity activity;

    SendCommandTask(OtherNetworkActivity otherNetworkActivity) {
        this.activity = otherNetworkActivity;
    }

    public void run() {
        this.activity.connection.send(this.activity.payload, (byte) -127, this.activity.listener);
    }
}
