/*
 * Ends the region screen: hides the loading dialog if shown, opens MainActivity on a first run,
 * then finishes.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;

class RegionFinishTask implements Runnable {
    final RegionActivity activity;

    RegionFinishTask(RegionActivity regionActivity) {
        this.activity = regionActivity;
    }

    public void run() {
        if (this.activity.loadingDialog.isShowing()) {
            this.activity.loadingDialog.dismiss();
        }
        // The default is true, so a missing "first_time" extra counts as a first run.
        if (this.activity.getIntent().getBooleanExtra("first_time", true)) {
            this.activity.startActivity(new Intent(this.activity, MainActivity.class));
        }
        this.activity.finish();
    }
}
