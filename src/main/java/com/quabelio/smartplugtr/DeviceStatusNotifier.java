/*
 * For each entry in the activity's pending-device map, marks the device offline and not
 * notifiable, then sends message 1007 carrying its serial number to the activity's handler.
 */
package com.quabelio.smartplugtr;

import android.os.Message;

import com.quabelio.entities.DeviceInfo;

import java.util.Iterator;

class DeviceStatusNotifier implements Runnable {
    final MainActivity activity;

    DeviceStatusNotifier(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.pendingDevices.size() > 0) {
            Iterator iterator = activity.pendingDevices.values().iterator();

            while (iterator.hasNext()) {
                DeviceInfo info = (DeviceInfo) iterator.next();
                if (info != null) {
                    Message message = activity.handler.obtainMessage();
                    message.what = 1007;
                    // The flags are set before sendMessage, so whatever handles 1007 later already
                    // sees the device offline.
                    info.online = false;
                    info.notifiable = false;
                    message.obj = info.getSerialNumber();
                    activity.handler.sendMessage(message);
                }
            }
        }

    }

}
