/*
 * Sends an authenticated GET from a background task, with the logged-in user's uuid and token as
 * headers. It adds the settings screen's device as parameters only when that device is in the
 * shared map and has a uuid; otherwise the request goes out with no parameters. The response is
 * logged, and any failure, such as no user being logged in, is printed and swallowed.
 */
package com.quabelio.smartplugtr;

import android.util.Log;

import com.quabelio.entities.DeviceInfo;
import com.veldavik.aclibrary.HttpClient;

import java.util.HashMap;
import java.util.Map;

class MyPhonesQueryTask implements Runnable {
    final DeviceSettingsActivity activity;

    MyPhonesQueryTask(final DeviceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        try {
            // Looks the device up again by serial, so it reads the current entry in the shared
            // map, not the copy the screen was opened with.
            DeviceInfo dev = BaseActivity.devices.get(activity.deviceInfo.getSerialNumber());

            //send auth
            Map header = new HashMap<>();
            header.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
            header.put("wislink_auth_token", BaseActivity.userInfo.getToken());

            Map paramters = new HashMap<>();

            if (dev != null && dev.getUuid() != null) {
                paramters.put("devuuid", dev.getUuid());

                paramters.put("devtype", dev.getDevSn() + dev.getDevType());
                paramters.put("devsn", dev.getSerialNumber());
            }

            String resp = HttpClient.getInstance().get("https://iot.vendor.example:8080/v1/myphones", header, paramters);

            Log.e("DeviceSettingsActivity", "data:" + resp);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
