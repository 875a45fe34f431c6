/*
 * Downloads the account's device list, merges new devices into the shared device map and database,
 * then signals the login handler. Without a stored uuid it sends message 102 at once. Otherwise it
 * sends a GET with the uuid and token. For each array entry whose serial is neither already known
 * nor hidden, it builds a DeviceInfo and keeps it only when AppState accepts its type. Message 104
 * follows every completed pass, even when the reply is null or has no devices array. Any
 * exception, including one from a malformed entry, sends 102.
 */
package com.quabelio.smartplugtr;

import android.text.TextUtils;
import android.util.Log;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.smartplugtr.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class FetchDevicesTask implements Runnable {
    final LoginActivity activity;

    FetchDevicesTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(BaseActivity.userInfo.getUuid())) {
            activity.handler.sendEmptyMessage(102);
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
            param.put("wislink_auth_token", BaseActivity.userInfo.getToken());
            String url = "https://api.example:8080/v1/mydevices";
            try {
                String rslt = BaseActivity.httpClient.get(url, param, null);
                Log.e("BaseActivity_TAG", "info = " + rslt);
                if (rslt != null) {
                    JSONObject rslt_json = new JSONObject(rslt);
                    JSONArray array = JsonUtil.optJSONArray(rslt_json,
                            "devices");
                    if (array != null) {
                        JSONObject info;
                        DeviceInfo deviceInfo;
                        String serial;
                        for (int i = 0; i < array.length(); i++) {
                            info = (JSONObject) array.get(i);
                            if (info != null) {
                                serial = JsonUtil.optString(info, "serial",
                                        "");
                                // Known serials keep their existing object untouched and hidden
                                // serials are never re-added, so repeated fetches only ever add
                                // devices.
                                deviceInfo = BaseActivity.devices.get(serial);
                                if ((deviceInfo == null)
                                        && (BaseActivity.hiddenDevices.get(serial) == null)) {
                                    deviceInfo = new DeviceInfo();

                                    String devType = JsonUtil.optString(info,
                                            "devtype", "");
                                    // The devtype string is split at index 6: for "ABCDEF12" the
                                    // DevSn is "ABCDEF" and the type code is "12". A value shorter
                                    // than 6 characters throws, and the task reports 102, keeping
                                    // any devices already added earlier in the loop.
                                    String typeCode = devType.substring(6);
                                    String wisLinkDevSn = devType.substring(0,
                                            6);
                                    String uuid = JsonUtil.optString(info, "uuid", "");
                                    String name = JsonUtil.optString(info, "name", "");
                                    deviceInfo.setDevSn(wisLinkDevSn);
                                    deviceInfo.setDevType(typeCode);
                                    deviceInfo.setSerialNumber(serial);
                                    deviceInfo.setUuid(uuid);
                                    deviceInfo.setLabel(name);

                                    // An unsupported device is neither saved nor put in the map,
                                    // so the next fetch builds and checks it again.
                                    if (AppState.isSupported(typeCode,
                                            wisLinkDevSn)) {
                                        BaseActivity.database.saveDevice(deviceInfo);
                                        BaseActivity.devices.put(serial, deviceInfo);
                                    }
                                }
                            }
                        }
                    }
                }
                activity.handler.sendEmptyMessage(104);
            } catch (Exception e) {
                e.printStackTrace();
                activity.handler.sendEmptyMessage(102);
            }
        }
    }
}
