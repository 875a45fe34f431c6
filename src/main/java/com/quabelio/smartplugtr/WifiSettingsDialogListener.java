/*
 * Dialog button handler whose mode is fixed at construction. With retry it restarts the device
 * search; otherwise it opens the system Wi-Fi settings.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsDialogListener implements DialogInterface.OnClickListener {
    final boolean retry;
    final ChooseWiFiActivity activity;

    WifiSettingsDialogListener(ChooseWiFiActivity activity, boolean retry) {
        this.activity = activity;
        this.retry = retry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        if (retry) {
            // searching must be true before startSearch, since WifiHandler drops every message
            // while it is false.
            activity.searching = true;
            activity.startSearch();
        } else {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            activity.startActivity(intent);
        }
    }
}
