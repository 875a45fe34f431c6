/*
 * Dismisses the activity's connecting dialog, then reloads the devices shown in the device tab.
 */
package com.quabelio.smartplugtr;

class DismissAndRefreshTask implements Runnable {
    final MainActivity activity;

    DismissAndRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.connectingDialog.dismiss();
        activity.deviceTab.reloadDevices();
    }
}
