/*
 * Closes the notification screen after an action: hides the loading dialog if it is showing,
 * cancels the pending timeout and finishes the activity.
 */
package com.quabelio.smartplugtr;

class NotificationFinishTask implements Runnable {
    final NotificationActivity activity;

    NotificationFinishTask(NotificationActivity notificationActivity) {
        this.activity = notificationActivity;
    }

    public void run() {
        if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
            this.activity.loadingDialog.dismiss();
        }
        // Removing the timeout keeps it from firing after the activity has finished.
        this.activity.handler.removeCallbacks(this.activity.timeoutRunnable);
        this.activity.finish();
    }
}
