/*
 * Fills in the password when the user picks a network, using the value saved in preferences under
 * that SSID.
 */
package com.quabelio.smartplugtr;

import android.net.wifi.ScanResult;

import com.quabelio.smartplugtr.util.PrefsHelper;
import com.quabelio.view.OnSpinnerItemClickListener;

class ScanResultSelector implements OnSpinnerItemClickListener {
    final NewDeviceActivity activity;

    ScanResultSelector(NewDeviceActivity newDeviceActivity) {
        this.activity = newDeviceActivity;
    }

    @Override
    public void onItemClick(ScanResult scanResult) {
        if (scanResult.SSID != null) {
            // Example: a network with no saved entry gets "", which clears the field.
            this.activity.passwordInput.setText(PrefsHelper.getString(this.activity, scanResult.SSID, ""));
        }
    }
}
