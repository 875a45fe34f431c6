/*
 * Sends a PUT with the stored uuid and token to the unclaim-all endpoint and only logs the reply.
 * Nothing is reported back to the login activity, and failures are only printed. run is
 * synchronized, so threads sharing one instance take turns.
 */
package com.quabelio.smartplugtr;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class UnclaimAllTask implements Runnable {
    final LoginActivity activity;

    UnclaimAllTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public synchronized void run() {
        // Runs only when a user record exists and its uuid is not the empty string. A null uuid is
        // not excluded by this test.
        if ((BaseActivity.userInfo != null) && (!"".equals(BaseActivity.userInfo.getUuid()))) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
            param.put("wislink_auth_token", BaseActivity.userInfo.getToken());
            String url = "https://api.example:8080/v1/unclaimall";
            String rslt = "";
            try {
                rslt = BaseActivity.httpClient.put(url, param, null);
                if (rslt != null)
                    Log.e("BaseActivity_TAG", "bingdInfo = " + rslt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
