/*
 * Looks up the device shown on a CTControlLightActivity and, if it is still known, sends it a
 * status query. The lookup happens on every touch, so the query always goes to the device's
 * current entry.
 */
package com.quabelio.smartplugtr;

import android.view.MotionEvent;
import android.view.View;

import com.quabelio.entities.DeviceInfo;

/**
 * On touch, asks the shown device for its status (query 1)
 */
class StatusQueryTouchListener implements View.OnTouchListener {
    final CTControlLightActivity activity;

    StatusQueryTouchListener(CTControlLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The device is looked up again by serial number in the shared devices map, so the current
        // entry is used; if the device has left the map, nothing is sent.
        DeviceInfo deviceInfo = BaseActivity.devices.get(activity.deviceInfo.getSerialNumber());
        if (deviceInfo != null) {
            activity.sendCommand(deviceInfo, 1);
        }
        // Returning false leaves the touch unconsumed, so the view's own touch handling, such as
        // clicks and pressed state, still runs after the query.
        return false;
    }
}
