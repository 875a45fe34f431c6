/*
 * Runs when a device reset gets no answer in time: hides the loading dialog, cancels any other
 * pending copy of itself and shows a timeout tip.
 */
package com.quabelio.smartplugtr;

import digimagus.quabelio.acplug.R;

class ResetTimeoutTask implements Runnable {
    final ResetActivity activity;

    ResetTimeoutTask(ResetActivity resetActivity) {
        this.activity = resetActivity;
    }

    public void run() {
        this.activity.loadingDialog.dismiss();
        this.activity.handler.removeCallbacks(this.activity.timeoutTask);
        this.activity.showTipDialog(this.activity.getString(R.string.tips), this.activity.getString(R.string.timeout)).setPositiveButton(R.string.yes, null).create().show();
    }
}
