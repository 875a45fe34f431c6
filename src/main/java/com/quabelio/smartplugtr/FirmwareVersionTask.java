/*
 * Asks the cloud service for firmware version data for the device on the settings screen. It
 * authenticates with the user's uuid and token headers and sends devtype as devSn followed by
 * devType. The raw response string goes to the activity's handler in a message with what set to 9.
 * On any exception nothing is sent, so the handler gets no reply.
 */
package com.quabelio.smartplugtr;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class FirmwareVersionTask implements Runnable {
    final DeviceSettingsActivity activity;

    FirmwareVersionTask(final DeviceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        try {
            //send auth
            Map header = new HashMap<>();
            header.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
            header.put("wislink_auth_token", BaseActivity.userInfo.getToken());

            Map paramters = new HashMap<>();
            paramters.put("devtype", activity.deviceInfo.getDevSn() + activity.deviceInfo.getDevType());

            Log.e("DeviceSettingsActivity", "devsn:" + activity.deviceInfo.getDevSn() + "  type:" + activity.deviceInfo.getDevType());

            String resp = BaseActivity.httpClient.get("https://iot.vendor.example:8080/v1/fwversion", header, paramters);

            Message msg = activity.handler.obtainMessage();
            msg.what = 9;
            msg.obj = resp;
            activity.handler.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
