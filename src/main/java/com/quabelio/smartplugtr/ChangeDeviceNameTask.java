/*
 * Sends a device rename to the cloud service, using the signed-in user's uuid and token as
 * headers. Only when the reply is non-null does it write the new label into the given DeviceInfo
 * and save that to the local database. Any exception is printed and leaves the local device
 * unchanged.
 */
package com.quabelio.smartplugtr;

import com.quabelio.entities.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

class ChangeDeviceNameTask implements Runnable {

    final EditNameActivity activity;
    final DeviceInfo info;
    final String name;

    ChangeDeviceNameTask(EditNameActivity activity, DeviceInfo info, String name) {
        this.activity = activity;
        this.info = info;
        this.name = name;
    }

    @Override
    public void run() {
        Map header = new HashMap<>();
        header.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
        header.put("wislink_auth_token", BaseActivity.userInfo.getToken());

        Map parameters = new HashMap<>();
        // The device uuid is sent only when it is known; name, devsn and devtype are always sent.
        if (info.getUuid() != null) {
            parameters.put("uuid", info.getUuid());
        }
        parameters.put("name", name);
        parameters.put("devsn", info.getSerialNumber());
        parameters.put("devtype", info.getDevSn() + info.getDevType());
        try {
            Object jObj = BaseActivity.httpClient.post("https://iot.vendor.example:8080/v1/changemydevice", parameters, header);
            if (jObj != null) {
                info.setLabel(name);
                BaseActivity.database.saveDevice(info);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
