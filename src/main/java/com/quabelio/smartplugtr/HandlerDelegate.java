/*
 * Adapts the MessageListener callback by passing every message on to the activity's handleMessage.
 */
package com.quabelio.smartplugtr;

import android.os.Message;

class HandlerDelegate implements MessageListener {
    final BaseActivity activity;

    HandlerDelegate(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onMessage(Message message) {
        this.activity.handleMessage(message);
    }
}
