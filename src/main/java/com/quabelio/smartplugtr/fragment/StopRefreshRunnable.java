/*
 * Posted by DeviceRefreshListener with a 10-second delay; clears the device list's swipe spinner
 * if it is still showing, ending a refresh that never finished.
 */
package com.quabelio.smartplugtr.fragment;

class StopRefreshRunnable implements Runnable {
    final DeviceRefreshListener refreshListener;

    StopRefreshRunnable(DeviceRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void run() {
        if (refreshListener.fragment.swipeRefreshLayout.isRefreshing()) {
            refreshListener.fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
