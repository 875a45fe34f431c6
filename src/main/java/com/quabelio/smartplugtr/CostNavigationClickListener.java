/*
 * Handles the Yes button of the export screen's no-price prompt: it closes the dialog and opens
 * CostActivity for that screen's device.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;

class CostNavigationClickListener implements DialogInterface.OnClickListener {

    final ExportEmailEditorActionListener owner;

    CostNavigationClickListener(final ExportEmailEditorActionListener exportEmailEditorActionListener) {
        this.owner = exportEmailEditorActionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent costIntent = new Intent(owner.activity, CostActivity.class);
        // The device is identified to CostActivity only by its serial number, passed as the
        // "serial" extra.
        costIntent.putExtra("serial", owner.activity.deviceInfo.getSerialNumber());
        owner.activity.startActivity(costIntent);
    }
}
