/*
 * Sends the app ID and bundle ID to the cloud in one authenticated POST and records the outcome in
 * GcmState.appIdRegistered.
 */
package com.quabelio.smartplugtr;

import com.quabelio.gcm.GcmState;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to notify the cloud of the app ID and bundle ID.
 */
class AppIdSetTask implements Runnable {

    final BaseActivity activity;
    final String appId;
    final String bundleId;

    AppIdSetTask(BaseActivity activity, String appId, String bundleId) {
        this.activity = activity;
        this.appId = appId;
        this.bundleId = bundleId;
    }

    @Override
    public void run() {
        try {
            // Skips the request entirely when there is no logged-in user, UUID or token; in that
            // case appIdRegistered is left as it was.
            if (null != BaseActivity.userInfo && null != BaseActivity.userInfo.getUuid()
                    && null != BaseActivity.userInfo.getToken()) {
                Map<String, String> head = new HashMap<>();
                head.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
                head.put("wislink_auth_token", BaseActivity.userInfo.getToken());
                Map<String, String> param = new HashMap<>();
                param.put("appid", appId);
                param.put("bundleid", bundleId);
                BaseActivity.httpClient.post("https://iot.cloud.example:8080/v1/mbappidset/", param, head);
                // Set only after post returns without throwing; any exception from the request
                // goes to the catch, which marks registration as not done.
                GcmState.appIdRegistered = true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            GcmState.appIdRegistered = false;
        }
    }
}
