/*
 * Handles swipe-to-refresh on the device list. If the controller reports network status 10000, it
 * stops the spinner and shows a tips dialog. Otherwise it starts a scan, but only when the list
 * holds devices. Every path posts StopRefreshRunnable, which clears the spinner 10 seconds later.
 */
package com.quabelio.smartplugtr.fragment;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

import digimagus.quabelio.acplug.R;

class DeviceRefreshListener implements OnRefreshListener {
    final DeviceMainFragment fragment;

    DeviceRefreshListener(DeviceMainFragment fragment) {
      this.fragment = fragment;
    }

    public void onRefresh() {
      if (fragment.controller.getNetworkStatus() == 10000) {
        fragment.swipeRefreshLayout.setRefreshing(false);
        fragment.createDialog(R.string.tips, fragment.getString(R.string.connect_to_network)).setPositiveButton(R.string.yes, null).create().show();
        } else if (fragment.deviceList.size() > 0) {
          fragment.controller.startScan();
        }
        fragment.handler.postDelayed(new StopRefreshRunnable(this), 10000L);
    }
}
