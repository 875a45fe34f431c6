/*
 * Redraws the adapter's list on the handler's thread whenever a message arrives, whatever its
 * content; DeviceRefreshTask sends it.
 */
package com.quabelio.adapter;

import android.os.Handler;
import android.os.Message;

class DeviceRefreshHandler extends Handler {
    final DeviceAdapter owner;

    DeviceRefreshHandler(DeviceAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.notifyDataSetChanged();
    }
}
