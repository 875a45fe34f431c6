/*
 * Runs on the UI thread and turns result codes from ChooseActivity's background tasks into screen
 * changes. Code 1 follows a successful unclaim of all devices. Codes 600, 601 and 602 come from
 * the network reachability check, which re-runs through checkStarter until it succeeds or gives
 * up.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quabelio.smartplugtr.util.AppState;
import com.veldavik.aclibrary.MessageService;

class ChooseActivityHandler extends Handler {
    final ChooseActivity activity;

    ChooseActivityHandler(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

            // Sent by UnclaimAllRunnable only after the server returned a non-null response.
            case 1:
                activity.unclaimButton.setEnabled(true);
                // The account holds no device now: none stays on this phone, and the main screen rebuilds its list.
                for (String serial : BaseActivity.devices.keySet()) {
                    BaseActivity.database.removeDevice(serial);
                }
                BaseActivity.devices.clear();
                AppState.needRefresh = true;
                break;
            // 600 means the host was reachable, but the online view is shown only while
            // MessageService reports connection state 100001.
            case 600:
                activity.progressDialog.dismiss();
                if (MessageService.connectionState == 100001) {
                    activity.connected = true;
                    activity.offlineView.setVisibility(View.GONE);
                    activity.onlineView.setVisibility(View.VISIBLE);
                }
                break;
            // 601 means a failed try still below the limit, so another check is scheduled half a
            // second later, but only while the service stays in state 100001.
            case 601:
                if (MessageService.connectionState == 100001) {
                    activity.handler.postDelayed(activity.checkStarter, 500);
                } else {
                    activity.progressDialog.dismiss();
                }
                break;
            // 602 means three failed tries in a row; the counter goes back to zero so the next
            // check starts a fresh count.
            case 602:
                activity.progressDialog.dismiss();
                activity.retryCount = 0;
                break;
            default:
                break;
        }
    }
}
