/*
 * Forwards each device that ESP touch reports to the new-device screen's handler as message 101,
 * carrying the device's BSSID.
 */
package com.quabelio.smartplugtr;

import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;

/**
 * 连接ESP device结果监听器
 */
class EsptouchResultListener implements IEsptouchListener {
    final NewDeviceActivity activity;

    EsptouchResultListener(NewDeviceActivity newDeviceActivity) {
        this.activity = newDeviceActivity;
    }

    public void onEsptouchResultAdded(IEsptouchResult iEsptouchResult) {
        this.activity.handler.obtainMessage(101, iEsptouchResult.getBssid()).sendToTarget();
    }
}
