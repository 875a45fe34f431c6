/*
 * Turns the light switch toggle into on/off commands, sending one only when the stored device
 * state disagrees with what the switch now shows.
 */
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
        // Checked with state 1 sends 0; unchecked with any state other than 1 sends 1. Other
        // pairs, and devices missing from the shared map, send nothing, so a toggle that already
        // matches the state sends no command.
        if (isChecked) {
            DeviceInfo info = BaseActivity.devices.get(activity.deviceInfo.getSerialNumber());
            if (info != null && info.state == 1) {
                activity.sendLightSwitch(info.getSerialNumber(), 0);
            }
        } else {
            DeviceInfo info = BaseActivity.devices.get(activity.deviceInfo.getSerialNumber());
            if (info != null && info.state != 1) {
                activity.sendLightSwitch(info.getSerialNumber(), 1);
            }
        }
    }
}
