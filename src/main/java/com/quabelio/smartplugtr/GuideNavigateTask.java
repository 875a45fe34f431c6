/*
 * Cancels the login screen's loading dialog if one exists, opens GuideActivity and finishes the
 * login activity so it leaves the back stack.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;

class GuideNavigateTask implements Runnable {
    final LoginActivity activity;

    GuideNavigateTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.cancel();
        }
        Intent intent = new Intent(activity, GuideActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
