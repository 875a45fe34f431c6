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

    ModifyPasswordTask(ModifyPassWordActivity modifyPassWordActivity, String str, String str2, String str3) {
        this.activity = modifyPassWordActivity;
        this.email = str;
        this.userKey = str2;
        this.newKey = str3;
    }

    public void run() {
        Map hashMap = new HashMap();
        hashMap.put("email", this.email);
        hashMap.put("userkey", this.userKey);
        hashMap.put("newkey", this.newKey);
        try {
            String response = BaseActivity.httpClient.post("https://api.example:8080/v1/changeuserkey", hashMap, null);
            if (response != null) {
                String optString = JsonUtil.optString(new JSONObject(response), "ResultCode", "");
                if (optString.equals("201")) {
                    this.activity.handler.sendEmptyMessage(200);
                } else if (optString.equals("404")) {
                    this.activity.handler.sendEmptyMessage(203);
                } else if (optString.equals("401")) {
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
