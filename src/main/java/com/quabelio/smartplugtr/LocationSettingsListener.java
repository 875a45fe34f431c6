/*
 * Dialog button handler that dismisses the dialog and opens the system location-source settings
 * screen. The intent's flags are set to FLAG_ACTIVITY_NEW_TASK alone, so that screen opens as a
 * new task.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsListener implements DialogInterface.OnClickListener {
    final LocationActivity activity;

    LocationSettingsListener(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
