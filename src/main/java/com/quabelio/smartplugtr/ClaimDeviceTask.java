package com.quabelio.smartplugtr;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.quabelio.entities.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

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
            if (null != BaseActivity.account && !TextUtils.isEmpty(BaseActivity.account.getUuid())) {
                Map<String, String> head = new HashMap<>();
                head.put("wislink_auth_uuid", BaseActivity.account.getUuid());
                head.put("wislink_auth_token", BaseActivity.account.getToken());

                Map<String, String> param = new HashMap<>();
                param.put("uuid", BaseActivity.account.getUuid());
                param.put("devsn", device.getSerialNumber());
                param.put("serial", device.getSerialNumber());
                param.put("name", device.getName());
                param.put("devtype", device.getDevSn() + device.getDevType());

                for(int idx=0; idx<3; idx++) {
                    String responseJson = BaseActivity.httpClient.postRequest("http://iot.cloud.example:8080/v1/mbclaimdevice",
                            head, param);
                    if(null == responseJson) {
                        continue;
                    }
                    JSONObject obj = new JSONObject(responseJson);
                    device.setUuid(obj.getString("uuid"));
                    BaseActivity.deviceDatabase.save(device);
                    device.pending = false;
                    if(BaseActivity.subscribedDevices.get(device.getUuid()) == null) {
                        Intent intent = new Intent("PHONE_SUBSCRIBE_MQTT_MESSAGE");
                        intent.putExtra("PHONEUUID", BaseActivity.account.getUuid());
                        intent.putExtra("PHONETOKEN", BaseActivity.account.getToken());
                        String[] topic = new String[]{device.getUuid() + "_bc"};
                        intent.putExtra("TOPICS", topic);
                        activity.sendBroadcast(intent);
                        BaseActivity.subscribedDevices.put(device.getUuid(), device.getSerialNumber());
                    }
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
