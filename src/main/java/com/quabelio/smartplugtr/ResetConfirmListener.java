/*
 * Confirm handler for resetting a device: shows the reset dialog, starts the reset for the
 * activity's serial number and schedules the timeout.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

import digimagus.quabelio.acplug.R;

class ResetConfirmListener implements DialogInterface.OnClickListener {
    final ResetActivity activity;

    ResetConfirmListener(ResetActivity resetActivity) {
        this.activity = resetActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.loadingDialog.setMessage(this.activity.getString(R.string.reset_device)).show();
        this.activity.resetDevice(this.activity.serialNumber);
        // The timeout is posted after the call, so a reset that finishes in less than 10 000 ms
        // (10 s) can cancel it.
        this.activity.handler.postDelayed(this.activity.timeoutTask, 10000);
    }
}
