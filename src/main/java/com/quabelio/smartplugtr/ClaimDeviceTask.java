/*
 * Claims a discovered device for the logged-in user on the cloud, trying the request up to three
 * times. The first reply with a uuid updates the device, stores it in the database and the shared
 * devices map, subscribes to its topic once, and sends handler message 1007; a failed claim sends
 * 1012. run is synchronized on the task object.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.quabelio.entities.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to notify cloud that phone is now claiming the discovered device
 */
class ClaimDeviceTask implements Runnable {
    final BaseActivity activity;
    DeviceInfo device;

    public ClaimDeviceTask(BaseActivity activity, DeviceInfo device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public synchronized void run() {
        try {
            // Only the user UUID is checked here; the token is put in the header without a check.
            if (null != BaseActivity.userInfo && !TextUtils.isEmpty(BaseActivity.userInfo.getUuid())) {
                Map<String, String> head = new HashMap<>();
                head.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
                head.put("wislink_auth_token", BaseActivity.userInfo.getToken());

                Map<String, String> param = new HashMap<>();
                param.put("uuid", BaseActivity.userInfo.getUuid());
                param.put("devsn", device.getSerialNumber());
                param.put("serial", device.getSerialNumber());
                param.put("name", device.getLabel());
                // devtype joins the device's getDevSn and getDevType strings with no separator.
                param.put("devtype", device.getDevSn() + device.getDevType());

                // Each try counts: a null response, unparsable JSON or a reply without a uuid key
                // all move on to the next of the three attempts.
                for(int idx=0; idx<3; idx++) {
                    String responseJson = BaseActivity.httpClient.postRequest("https://iot.cloud.example:8080/v1/mbclaimdevice",
                            head, param);
                    if(null == responseJson) {
                        continue;
                    }
                    JSONObject obj;
                    try {
                        obj = new JSONObject(responseJson);
                    } catch (JSONException e) {
                        continue;
                    }
                    if (!obj.has("uuid")) {
                        continue;
                    }
                    device.setUuid(obj.getString("uuid"));
                    BaseActivity.database.saveDevice(device);
                    BaseActivity.devices.put(device.getSerialNumber(), device);
                    // pending is cleared only after the uuid is set and the device stored; the
                    // check after the loop relies on this.
                    device.pending = false;
                    // subscribedDevices, keyed by device uuid, prevents a second subscribe
                    // broadcast for a device already subscribed; the topic is the uuid plus "_bc".
                    if(BaseActivity.subscribedDevices.get(device.getUuid()) == null) {
                        Intent intent = new Intent("PHONE_SUBSCRIBE_MQTT_MESSAGE");
                        intent.putExtra("PHONEUUID", BaseActivity.userInfo.getUuid());
                        intent.putExtra("PHONETOKEN", BaseActivity.userInfo.getToken());
                        String[] topic = new String[]{device.getUuid() + "_bc"};
                        intent.putExtra("TOPICS", topic);
                        activity.sendBroadcast(intent);
                        BaseActivity.subscribedDevices.put(device.getUuid(), device.getSerialNumber());
                    }
                    activity.handler.obtainMessage(1007, device.getSerialNumber()).sendToTarget();
                    break;
                }
                // The claim did not succeed - report an error for this device
                if(  null == device.getUuid() || device.pending ) {
                    Message msg = activity.handler.obtainMessage();
                    msg.what = 1012;
                    msg.obj = device.getSerialNumber();
                    activity.handler.sendMessage(msg);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
