package com.quabelio.smartplugtr;

/**
 * Runnable that closes the notification list's loading dialog, but only while it is showing.
 */
class DismissProgressTask implements Runnable {
    final MoreNotificationActivity activity;

    DismissProgressTask(MoreNotificationActivity moreNotificationActivity) {
        this.activity = moreNotificationActivity;
    }

    public void run() {
        // Dismissing only when showing makes repeated or late runs harmless.
        if (this.activity.loadingDialog.isShowing()) {
            this.activity.loadingDialog.dismiss();
        }
    }
}
