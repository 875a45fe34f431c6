/*
 * Dialog button handler that leaves the Wi-Fi choosing screen for ChooseActivity. It carries the
 * "first_time" flag forward, as false when absent, and finishes the Wi-Fi screen so Back does not
 * return to it.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;

class ChooseRedirectListener implements DialogInterface.OnClickListener {
    final ChooseWiFiActivity activity;

    ChooseRedirectListener(ChooseWiFiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, ChooseActivity.class);
        intent.putExtra("first_time", activity.getIntent().getBooleanExtra("first_time", false));
        activity.startActivity(intent);
        activity.finish();
    }
}
