/*
 * Reloads the SSID spinner from wifiAdmin's current scan result each time the spinner opens, so
 * the list reflects the latest scan.
 */
package com.quabelio.smartplugtr;

import com.quabelio.view.OnSpinnerOpenListener;

import java.util.List;

class ScanListUpdater implements OnSpinnerOpenListener {
    final NewDeviceActivity activity;

    ScanListUpdater(NewDeviceActivity newDeviceActivity) {
        this.activity = newDeviceActivity;
    }

    @Override
    public void onSpinnerOpen() {
        List scanResult = this.activity.wifiAdmin.getScanResult();
        this.activity.ssidSpinner.setDataSource(scanResult);
    }
}
