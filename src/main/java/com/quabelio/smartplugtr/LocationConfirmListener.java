/*
 * Dialog button handler that saves pendingLocation as the location and closes the screen.
 * pendingLocation must be set before this dialog is shown, as GeocodeHandler does.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class LocationConfirmListener implements DialogInterface.OnClickListener {
    final LocationActivity activity;

    LocationConfirmListener(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        activity.locationInfo.setLocation(activity.pendingLocation);
        activity.settingsManager.save(activity.locationInfo);
        activity.finish();
    }
}
