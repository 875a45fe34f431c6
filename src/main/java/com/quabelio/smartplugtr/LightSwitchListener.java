package com.quabelio.smartplugtr;

import android.widget.CompoundButton;

import com.quabelio.entities.DeviceInfo;

class LightSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final private CTControlLightActivity activity;

    LightSwitchListener(CTControlLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            DeviceInfo info = (DeviceInfo) BaseActivity.deviceMap.get(activity.deviceInfo.getSerialNumber());
            if (info != null) {
                activity.sendLightSwitch(info.getSerialNumber(), 0);
            }
        } else {
            DeviceInfo info = (DeviceInfo) BaseActivity.deviceMap.get(activity.deviceInfo.getSerialNumber());
            if (info != null) {
                activity.sendLightSwitch(info.getSerialNumber(), 1);
            }
        }
    }
}
