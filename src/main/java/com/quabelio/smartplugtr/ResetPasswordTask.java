/*
 * Requests a password reset email and turns the server's ResultCode into a handler message. Code
 * "201" maps to 400 and "404" to 402. Any other code, a null response or an exception maps to 401.
 */
package com.quabelio.smartplugtr;

import com.quabelio.smartplugtr.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 重置密码请求task
 */
class ResetPasswordTask implements Runnable {
    private final String email;
    final ResetPasswordActivity activity;

    ResetPasswordTask(ResetPasswordActivity resetPasswordActivity, String email) {
        this.activity = resetPasswordActivity;
        this.email = email;
    }

    public void run() {
        Map param = new HashMap();
        // The server field is named "umail".
        param.put("umail", this.email);
        try {
            String response = BaseActivity.httpClient.post("https://api.example:8080/v1/resetpassword", param, null);
            if (response != null) {
                // A missing ResultCode gives "", which leads to message 401.
                String resultCode = JsonUtil.optString(new JSONObject(response), "ResultCode", "");
                if (resultCode.equals("201")) {
                    this.activity.handler.sendEmptyMessage(400);
                } else if (resultCode.equals("404")) {
                    this.activity.handler.sendEmptyMessage(402);
                } else {
                    this.activity.handler.sendEmptyMessage(401);
                }
            } else {
                this.activity.handler.sendEmptyMessage(401);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.handler.sendEmptyMessage(401);
        }
    }
}
