/*
 * Handler bound to a given Looper that passes each message to a single swappable MessageListener.
 * setListener can change or clear the target at any time. When no listener is set, messages are
 * dropped.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that forwards every message to its listener
 */

class ForwardingHandler extends Handler {
    private MessageListener listener;
    final BaseActivity activity;

    public ForwardingHandler(BaseActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Handler's base handleMessage does nothing, so this call changes no behavior.
        super.handleMessage(msg);
        if(null != listener) {
            listener.onMessage(msg);
        }
    }
}
