/*
 * Sends a change-password request and turns the server's ResultCode into a handler message code
 * for the change-password screen. Code "201" maps to 200, "404" to 203 and "401" to 202. Any other
 * code, a null response or an exception maps to 201.
 */
package com.quabelio.smartplugtr;

import com.quabelio.smartplugtr.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码请求task
 */
class ModifyPasswordTask implements Runnable {
    private final String email;
    private final String userKey;
    private final String newKey;
    final ModifyPassWordActivity activity;

    /**
     * The three values are kept as given and are sent as the email, userkey and newkey form
     * fields.
     */
    ModifyPasswordTask(ModifyPassWordActivity modifyPassWordActivity, String email, String userKey, String newKey) {
        this.activity = modifyPassWordActivity;
        this.email = email;
        this.userKey = userKey;
        this.newKey = newKey;
    }

    public void run() {
        Map param = new HashMap();
        param.put("email", this.email);
        param.put("userkey", this.userKey);
        param.put("newkey", this.newKey);
        try {
            String response = BaseActivity.httpClient.post("https://api.example:8080/v1/changeuserkey", param, null);
            if (response != null) {
                // A missing ResultCode becomes "", which falls through to message 201.
                String resultCode = JsonUtil.optString(new JSONObject(response), "ResultCode", "");
                // Example: a response of {"ResultCode":"401"} skips the first two checks and sends
                // message 202.
                if (resultCode.equals("201")) {
                    this.activity.handler.sendEmptyMessage(200);
                } else if (resultCode.equals("404")) {
                    this.activity.handler.sendEmptyMessage(203);
                } else if (resultCode.equals("401")) {
                    this.activity.handler.sendEmptyMessage(202);
                } else {
                    this.activity.handler.sendEmptyMessage(201);
                }
            } else {
                this.activity.handler.sendEmptyMessage(201);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.handler.sendEmptyMessage(201);
        }
    }
}
