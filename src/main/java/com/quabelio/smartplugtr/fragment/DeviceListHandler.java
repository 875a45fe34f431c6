/*
 * Created with no looper argument, so it runs on the thread that built it and changes
 * DeviceMainFragment's list, refresh layout and dialog there. EndLoadingRunnable reaches it with
 * message 2.
 */
package com.quabelio.smartplugtr.fragment;

import android.os.Handler;
import android.os.Message;

class DeviceListHandler extends Handler {

    final DeviceMainFragment fragment;

    DeviceListHandler(DeviceMainFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // what 1 only redraws the list. what 2 also ends the refresh and the progress dialog.
        // Other values are ignored.
        switch (msg.what) {
            case 1:
                fragment.deviceAdapter.setItems(fragment.deviceList);
                break;
            case 2:
                // The isRefreshing check means message 2 does no harm when no pull is under way.
                if (fragment.swipeRefreshLayout.isRefreshing()) {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                }
                // progressDialog may be null when no progress dialog was ever created.
                if ((fragment.progressDialog != null) && (fragment.progressDialog.isShowing())) {
                    fragment.progressDialog.dismiss();
                }
                fragment.deviceAdapter.setItems(fragment.deviceList);
                break;
        }
    }
}
