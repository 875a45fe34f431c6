/*
 * Dialog button handler that closes the dialog and opens the system Wi-Fi settings screen by its
 * standard action string; SummaryActivity is not finished, so it stays on the back stack.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;

class SummaryWifiSettingsListener implements DialogInterface.OnClickListener
{
    final SummaryActivity activity;
    
    SummaryWifiSettingsListener(final SummaryActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
        final Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
        this.activity.startActivity(wifiSettingsIntent);
    }
}
