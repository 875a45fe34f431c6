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

    ResetPasswordTask(ResetPasswordActivity resetPasswordActivity, String str) {
        this.activity = resetPasswordActivity;
        this.email = str;
    }

    public void run() {
        Map hashMap = new HashMap();
        hashMap.put("umail", this.email);
        try {
            String response = BaseActivity.httpClient.post("https://api.example:8080/v1/resetpassword", hashMap, null);
            if (response != null) {
                String optString = JsonUtil.optString(new JSONObject(response), "ResultCode", "");
                if (optString.equals("201")) {
                    this.activity.handler.sendEmptyMessage(400);
                } else if (optString.equals("404")) {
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
