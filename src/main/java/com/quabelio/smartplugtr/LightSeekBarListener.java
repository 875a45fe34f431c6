/*
 * Links the brightness slider of the light control screen to its label and to the device. The
 * label follows every move, but a command is sent only when the finger lifts, so dragging does not
 * flood the device with commands.
 */
package com.quabelio.smartplugtr;

import android.widget.SeekBar;

import com.quabelio.entities.DeviceInfo;

import digimagus.quabelio.acplug.R;

class LightSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final CTControlLightActivity activity;

    LightSeekBarListener(CTControlLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only updates text, even for programmatic changes where fromUser is false; nothing is
        // sent from here.
        activity.progressText.setText(activity.getString(R.string.rgb_progress_text, String.valueOf(progress)));

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //ignore
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.brightness = activity.brightnessBar.getProgress();
        // Reads the shared entry in the static devices map by serial, so the new brightness is
        // stored where other screens see it. If the serial is missing, nothing is sent, but
        // activity.brightness is still updated.
        DeviceInfo info = BaseActivity.devices.get(activity.deviceInfo.getSerialNumber());
        if (info != null) {
            info.setBrightness(activity.brightness);
            activity.sendLightControl(info.getSerialNumber(), activity.brightnessBar.getProgress(), activity.ratio);
        }
    }
}
