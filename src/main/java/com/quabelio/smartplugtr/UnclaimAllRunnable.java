/*
 * Background request that releases every device from the logged-in account on the cloud server. It
 * then signals ChooseActivity with message 1 so that the local device list is cleared.
 */
package com.quabelio.smartplugtr;

import java.util.HashMap;
import java.util.Map;

class UnclaimAllRunnable implements Runnable {
    final ChooseActivity activity;

    UnclaimAllRunnable(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    synchronized public void run() {
        // The request is skipped when no user is logged in or the uuid is empty.
        if (BaseActivity.userInfo != null && !"".equals(BaseActivity.userInfo.getUuid())) {
            Map<String, Object> headers = new HashMap<>();
            //user_id
            headers.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
            //user_token
            headers.put("wislink_auth_token", BaseActivity.userInfo.getToken());
            String result;
            try {
                String unclaimUrl = "https://iot.cloud.example:8080/v1/unclaimall";
                result = BaseActivity.httpClient.put(unclaimUrl, headers, null);
                // Any non-null response counts as success. A null result or an exception sends no
                // message, so the local devices stay as they are.
                if (result != null) {
                    activity.handler.sendEmptyMessage(1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
