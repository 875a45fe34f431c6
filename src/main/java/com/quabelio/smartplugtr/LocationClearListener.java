/*
 * Dialog button handler that clears the stored location by setting it to null, saves the location
 * settings and closes the location screen.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class LocationClearListener implements DialogInterface.OnClickListener {
    final LocationActivity activity;

    LocationClearListener(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.locationInfo.setLocation(null);
        activity.settingsManager.save(activity.locationInfo);
        activity.finish();
    }
}
