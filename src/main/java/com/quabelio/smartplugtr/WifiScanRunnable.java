/*
 * Repeating Wi-Fi scan that refreshes the network list about once a second for roughly ten seconds
 * after startTime, then closes the progress dialog.
 */
package com.quabelio.smartplugtr;

import digimagus.quabelio.acplug.R;

class WifiScanRunnable implements Runnable {
    final ChooseWiFiActivity activity;

    WifiScanRunnable(ChooseWiFiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BaseActivity.wifiAdmin.startScan();
        activity.wifiList = BaseActivity.wifiAdmin.getScanResults();
        activity.adapter.notifyDataSetChanged();
        activity.now = System.currentTimeMillis();
        // Before 9 s it reschedules; from 9 s it shows scan_complete and reschedules once more; at
        // 10 s or later it closes the dialog and stops. Example: a run at 9.4 s shows the message,
        // and the next run at about 10.4 s ends the scan.
        if (activity.now - activity.startTime >= 10 * 1000) {
            activity.progressDialog.dismiss();
        } else if (activity.now - activity.startTime >= 9 * 1000) {
            activity.progressDialog.setMessage(activity.getString(R.string.scan_complete));
            activity.handler.postDelayed(activity.scanTask, 1000);
        } else {
            activity.handler.postDelayed(activity.scanTask, 1000);
        }
    }
}
