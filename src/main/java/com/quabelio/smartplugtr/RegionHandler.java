/*
 * Handler for the region screen that adds nothing beyond Handler's default, which ignores every
 * message.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;

class RegionHandler extends Handler {
    final RegionActivity activity;

    RegionHandler(RegionActivity regionActivity) {
        this.activity = regionActivity;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
    }
}
