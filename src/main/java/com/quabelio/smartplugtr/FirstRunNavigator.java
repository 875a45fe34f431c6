/*
 * Dialog button handler that leaves the Wi-Fi screen for ChooseActivity and then finishes the
 * current activity.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;

class FirstRunNavigator implements DialogInterface.OnClickListener {
    final WifiHandler host;

    FirstRunNavigator(WifiHandler firstRunHost) {
        this.host = firstRunHost;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Intent intent = new Intent(this.host.activity, ChooseActivity.class);
        // Passes on "first_time", which defaults to false when the current intent lacks it.
        intent.putExtra("first_time", this.host.activity.getIntent().getBooleanExtra("first_time", false));
        this.host.activity.startActivity(intent);
        // Finishing after the start removes this screen from the back stack.
        this.host.activity.finish();
    }
}
