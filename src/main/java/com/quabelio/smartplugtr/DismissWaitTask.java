/*
 * Runnable that closes the setup screen's loading dialog if it exists and is showing.
 */
package com.quabelio.smartplugtr;

class DismissWaitTask implements Runnable {
    final OtherNetworkActivity activity;

    DismissWaitTask(OtherNetworkActivity otherNetworkActivity) {
        this.activity = otherNetworkActivity;
    }

    public void run() {
        // The null check covers a run that happens before the dialog has been created.
        if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
            this.activity.loadingDialog.dismiss();
        }
    }
}
