/*
 * Reads the privacy flag of each device that has a uuid from the cloud, combines them into the
 * static BaseActivity.privacyEnabled, and posts that value to the activity's handler as message 1.
 * The message is sent even when the user has no UUID, in which case it carries the previous
 * privacyEnabled value.
 */
package com.quabelio.smartplugtr;

import android.os.Message;

import com.quabelio.entities.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class to query the privacy setting of every device from the cloud.
 * Privacy counts as enabled only if it is enabled on all devices.
 */
class PrivacyQueryTask implements Runnable {
    final BaseActivity activity;

    PrivacyQueryTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (BaseActivity.userInfo.getUuid() != null && !"".equals(BaseActivity.userInfo.getUuid())) {
            Map<String, String> head = new HashMap<>();
            head.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
            head.put("wislink_auth_token", BaseActivity.userInfo.getToken());
            List<Boolean> results = new ArrayList<>();
            // A device whose request or parse throws is skipped, so it adds no entry and does not
            // count against the result.
            for(DeviceInfo device : BaseActivity.devices.values()) {
                if(device.getUuid() != null && !"".equals(device.getUuid())) {
                    try {
                        String responseJson = BaseActivity.httpClient.request(
                                "https://iot.cloud.example:8080/v1/getparams/" + device.getUuid(), head, true);
                        JSONObject object = new JSONObject(responseJson);
                        boolean privacy = object.getBoolean("privacy");
                        results.add(privacy);
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
            }
            // With no results, for example no devices or every request failing, privacy is
            // reported as off.
            if(results.size() == 0) {
                BaseActivity.privacyEnabled = false;
            }
            else {
                 // Acts as an AND over the list: for [true, false, true] the flag becomes true,
                 // then false, and the loop stops.
                 for(boolean b : results) {
                     if(b) {
                         BaseActivity.privacyEnabled = true;
                     }
                     else {
                         BaseActivity.privacyEnabled = false;
                         break;
                     }
                 }
            }
        }
        Message msg = activity.handler.obtainMessage();
        msg.what = 1;
        msg.obj = BaseActivity.privacyEnabled;
        activity.handler.sendMessage(msg);
    }
}
