/*
 * Handles a dialog button for ExportActivity: it closes the dialog and opens CostActivity, passing
 * the screen's device serial number as the "serial" extra.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;

class ExportCostDialogClickListener implements DialogInterface.OnClickListener {

    final ExportActivity activity;

    ExportCostDialogClickListener(final ExportActivity exportActivity) {
        this.activity = exportActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        Intent costIntent = new Intent(activity, CostActivity.class);
        costIntent.putExtra("serial", activity.deviceInfo.getSerialNumber());
        activity.startActivity(costIntent);
    }
}
