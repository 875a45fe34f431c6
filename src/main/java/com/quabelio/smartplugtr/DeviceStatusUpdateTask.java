/*
 * Finishes a kickout change on the device settings screen. It cancels the progress dialog if one
 * was given and calls setKickout with 0 for the device's serial. Only when that serial is still in
 * BaseActivity.devices does it mark the device visible and turn the gateway switch on.
 */
package com.quabelio.smartplugtr;

import android.app.ProgressDialog;

import com.quabelio.entities.DeviceInfo;

class DeviceStatusUpdateTask implements Runnable {

    final DeviceSettingsKickoutListener holder;
    final ProgressDialog progressDialog;

    DeviceStatusUpdateTask(
            final DeviceSettingsKickoutListener listener,
            final ProgressDialog progressDialog) {
        this.holder = listener;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        holder.activity.setKickout(holder.activity.deviceInfo.getSerialNumber(), 0);
        DeviceInfo device = BaseActivity.devices.get(holder.activity.deviceInfo.getSerialNumber());
        if (device != null) {
            device.visible = true;
            holder.activity.gatewaySwitch.setChecked(true);
        }
    }
}
