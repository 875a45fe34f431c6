/*
 * Dialog button handler that closes the dialog and opens CostActivity for the notification's
 * device, passing its serial number as the "serial" extra.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;

class CostClickListener implements DialogInterface.OnClickListener {
    final NotificationActivity activity;

    CostClickListener(NotificationActivity notificationActivity) {
        this.activity = notificationActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Intent intent = new Intent(this.activity, CostActivity.class);
        intent.putExtra("serial", this.activity.device.getSerialNumber());
        this.activity.startActivity(intent);
    }
}
