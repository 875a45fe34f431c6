/*
 * Fetches a device's firmware version from the server on a background thread and stores it on the
 * shared DeviceInfo. The request carries the signed-in user's uuid and token plus a devtype value
 * built from the device's serial and type. Any failure is printed and leaves fwVersion as it was.
 */
package com.quabelio.smartplugtr;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.smartplugtr.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 与服务器同步，获取设备的固件版本
 */

 class FirmwareVersionSyncTask implements Runnable {
    final DevicePollTask owner;

    final DeviceInfo deviceInfo;

    FirmwareVersionSyncTask(DevicePollTask owner, DeviceInfo deviceInfo) {
        this.owner = owner;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void run() {
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
            param.put("wislink_auth_token", BaseActivity.userInfo.getToken());
            Map<String, String> param2 = new HashMap<String, String>();
            // devtype is the serial number and the device type joined with no separator.
            param2.put("devtype", deviceInfo.getDevSn() + deviceInfo.getDevType());
            String url = "https://api.example:8080/v1/fwversion";
            String rslt = BaseActivity.httpClient.get(url, param,
                    param2);
            if (rslt != null) {
                JSONObject resultJson = new JSONObject(rslt);
                if (resultJson != null) {
                    // A response without "fwVersion" sets the field to "", not null.
                    deviceInfo.fwVersion = JsonUtil.optString(resultJson, "fwVersion", "");
                }
            }
        } catch (Exception e) {
            // Network and JSON errors are only logged, so callers cannot tell a failed sync from
            // one that never ran.
            e.printStackTrace();
        }
    }
}
