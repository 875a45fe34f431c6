/*
 * Acts on the connection-state messages MainActivity forwards and on its own follow-up messages. A
 * state code (10000, 100001, 100002) is first written to MessageService.connectState. State 10000
 * and network up or down (600, 601) then queue message 53, which closes the connecting dialog.
 * Down (601) and the states 100001 and 100002 also queue networkCheckTask on MainActivity's
 * single-thread executor. Message 105 marks every device offline in the tab and warns about the
 * network.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quabelio.entities.DeviceInfo;
import com.veldavik.aclibrary.MessageService;

import digimagus.quabelio.acplug.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class NetworkStatusHandler extends Handler {
    final MainActivity activity;

    private final WeakReference activityRef;

    public NetworkStatusHandler(MainActivity activity, MainActivity activityRef) {
        this.activity = activity;
        this.activityRef = new WeakReference(activityRef);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        MainActivity mainActivity = (MainActivity) this.activityRef.get();
        switch (message.what) {
            case 53:
                // Either branch closes the same dialog.
                if (MessageService.connectState != 0x2710) {
                    activity.connectingDialog.dismiss();
                } else {
                    mainActivity.connectingDialog.dismiss();
                }

                return;
            case 105:
                Iterator<DeviceInfo> iterator = BaseActivity.devices.values().iterator();

                while (iterator.hasNext()) {
                    DeviceInfo info = iterator.next();
                    // Each device gets online false, state 2, power 0 and remaining 0, so the tab
                    // shows it as unreachable until it reports again.
                    info.online = false;
                    activity.deviceTab.updateDeviceState(info.getSerialNumber(), false, 2, 0.0D, 0);
                }

                // No toast while connectState is 100001.
                if (MessageService.connectState != 100001) {
                    Toast.makeText(activity, activity.getString(R.string.check_network_conn), Toast.LENGTH_SHORT).show();
                }

                return;
            case 600:
                mainActivity.networkAvailable = true;
                // Queued rather than handled here, so the dialog closes after the current message
                // finishes.
                sendMessage(obtainMessage(53));
                return;
            case 601:
                mainActivity.networkAvailable = false;
                sendMessage(obtainMessage(53));
                mainActivity.networkExecutor.execute(activity.networkCheckTask);
                return;
            case 10000:
                MessageService.connectState = 10000;
                sendMessage(obtainMessage(53));
                return;
            case 100001:
                MessageService.connectState = 100001;
                mainActivity.networkExecutor.execute(activity.networkCheckTask);
                return;
            case 100002:
                MessageService.connectState = 100002;
                mainActivity.networkExecutor.execute(activity.networkCheckTask);
                return;
            default:
        }
    }
}
