/*
 * Turns SocketClient's messages into steps of OtherNetworkActivity's set-up exchange, and only
 * while the activity is waiting. Connect starts reading and posts the send. A failed or broken
 * link, or the device's 0x82 answer, ends the wait through onDeviceAnswer.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;

import digimagus.quabelio.acplug.R;

/**
 * The TCP link of OtherNetworkActivity to the device in set-up mode (SocketClient's messages).
 */
class OtherNetworkHandler extends Handler {
    final OtherNetworkActivity activity;

    OtherNetworkHandler(OtherNetworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (!activity.waiting) {
            return;
        }
        switch (msg.what) {
            case 102:
                // connected: read the answers, then send the network (cmd 0x81)
                activity.connection.startReceive(this);
                post(activity.sendTask);
                break;
            case 103:
            case 106:
                // no link to the device, or it broke
                activity.onDeviceAnswer(false, R.string.conn_device_fail);
                break;
            case 109:
                // 0x82: the result byte, 0 when the device has joined the network
                String body = String.valueOf(msg.obj);
                // An empty body counts as not joined; a null obj becomes "null", whose first char
                // is not 0.
                activity.onDeviceAnswer(body.length() > 0 && body.charAt(0) == 0, R.string.network_not_joined);
                break;
            default:
                break;
        }
    }
}
