/*
 * Periodic device poll that runs on the main activity's handler. Each pass walks the shared device
 * map, sends heartbeats to devices that are due, requests a missing software version and queues a
 * firmware-version lookup on the activity's executor. It then clears the force flag and reposts
 * itself 10 seconds later.
 */
package com.quabelio.smartplugtr;

import com.quabelio.entities.DeviceInfo;

import java.util.Iterator;

/**
 * 设备在线监测
 */
class DevicePollTask implements Runnable {
    final MainActivity activity;

    DevicePollTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Iterator<DeviceInfo> iterator = BaseActivity.devices.values().iterator();

        while (iterator.hasNext()) {
            // Precedence groups the test as (elapsed >= 15000 and sendTime != 0) or forceCheck. A
            // device whose sendTime is 0 is skipped unless forced, while one last sent 20000 ms
            // ago qualifies.
            DeviceInfo deviceInfo = iterator.next();
            // 距上次发送满15秒才重发
            if (deviceInfo != null
                    && ((System.currentTimeMillis() - deviceInfo.sendTime) >= 15000
                    && deviceInfo.sendTime != 0 || activity.forceCheck)) {
                activity.sendHeartbeat(deviceInfo);
                if (deviceInfo.swVersion == null)
                    activity.sendCommand(BaseActivity.devices.get(deviceInfo
                            .getSerialNumber()), 3);
                if (deviceInfo.fwVersion == null) {
                    if (deviceInfo.getDevSn() != null) {
                        activity.executor.execute(new FirmwareVersionSyncTask(this, deviceInfo));
                    }
                }
            }
        }
        activity.forceCheck = false;

        activity.handler.postDelayed(this, 10000L);
    }


}
