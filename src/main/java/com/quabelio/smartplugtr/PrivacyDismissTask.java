/*
 * Ends the privacy update: dismisses the loading dialog and cancels the pending timeout.
 */
package com.quabelio.smartplugtr;

class PrivacyDismissTask implements Runnable {
    final PrivacyActivity activity;

    PrivacyDismissTask(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    public void run() {
        this.activity.loadingDialog.dismiss();
        // Cancelling keeps the timeout from acting after the update has finished.
        this.activity.handler.removeCallbacks(this.activity.timeoutRunnable);
    }
}
