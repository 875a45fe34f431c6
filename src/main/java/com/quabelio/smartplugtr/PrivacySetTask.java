/*
 * Pushes the current BaseActivity.privacyEnabled value to every known device in the cloud and
 * reports to the activity, through onPrivacySet, whether all devices replied with privacy true.
 */
package com.quabelio.smartplugtr;

import com.quabelio.entities.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class to set the status of Privacy on the cloud
 */
class PrivacySetTask implements Runnable {
    final BaseActivity activity;

    PrivacySetTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (BaseActivity.userInfo.getUuid() != null && !"".equals(BaseActivity.userInfo.getUuid())) {
            try {
                List<Boolean> results = new ArrayList<>();
                Map<String, String> head = new HashMap<>();
                head.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
                head.put("wislink_auth_token", BaseActivity.userInfo.getToken());
                Map<String, String> param = new HashMap<>();
                // The payload is JSON text built by concatenation, for example {"privacy":true};
                // the same param map is reused, with only uuid replaced per device.
                String json = "{\"privacy\":" + BaseActivity.privacyEnabled + "}";
                param.put("payload", json);
                for(DeviceInfo device : BaseActivity.devices.values()) {
                    param.put("uuid", device.getUuid());
                    String responseJson = BaseActivity.httpClient.post("https://iot.cloud.example:8080/v1/setparams", param, head);
                    JSONObject obj = new JSONObject(responseJson);
                    boolean privacy = obj.getBoolean("privacy");
                    results.add(privacy);
                }
                // An empty device set gives false; otherwise any false reply makes the result
                // false.
                boolean result = results.size() != 0;
                if(result) {
                    for(boolean b : results) {
                        if(!b) {
                            result = false;
                            break;
                        }
                    }
                }
                activity.onPrivacySet(result);
            }
            catch(Exception e) {
                // A failed request or parse for any one device ends the whole run here, so
                // onPrivacySet is not called at all.
                e.printStackTrace();
            }
        }
    }
}
