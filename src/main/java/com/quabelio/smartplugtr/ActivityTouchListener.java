package com.quabelio.smartplugtr;

import android.view.MotionEvent;
import android.view.View;

import com.quabelio.entities.DeviceInfo;

/**
 * On touch, hands the stored entry of the shown device to the activity
 */
class ActivityTouchListener implements View.OnTouchListener {
    final CTControlLightActivity activity;

    ActivityTouchListener(CTControlLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        DeviceInfo deviceInfo = BaseActivity.devices.get(activity.deviceInfo.getSerialNumber());
        if (deviceInfo != null) {
            activity.sendCommand(deviceInfo, 1);
        }
        return false;
    }
}
