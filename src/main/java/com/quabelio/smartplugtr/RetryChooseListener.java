/*
 * OK handler of the "device not found" dialog that WifiHandler builds. It closes the dialog and
 * returns to ChooseActivity with the "first_time" flag forwarded. It reaches the activity through
 * the handler's activity field and finishes that screen.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;

class RetryChooseListener implements DialogInterface.OnClickListener {
    final WifiHandler wifiHandler;

    RetryChooseListener(WifiHandler wifiHandler) {
        this.wifiHandler = wifiHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(wifiHandler.activity, ChooseActivity.class);
        intent.putExtra("first_time", wifiHandler.activity.getIntent().getBooleanExtra("first_time", false));
        wifiHandler.activity.startActivity(intent);
        wifiHandler.activity.finish();
    }
}
