/*
 * Posts the email, with device type android, to the email-devices endpoint. It copies devsn,
 * devtype, uuid and token from the JSON reply into the shared user record, saves that record and
 * continues with the login request. A null reply or any exception sends message 102 to the login
 * handler instead.
 */
package com.quabelio.smartplugtr;

import com.quabelio.smartplugtr.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class EmailDevicesTask implements Runnable {
    final LoginActivity activity;
    final String email;

    EmailDevicesTask(LoginActivity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void run() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("email", email);
        param.put("devtype", "android");
        String url = "https://api.example:8080/v1/emaildevices";
        String rslt;
        try {
            rslt = BaseActivity.httpClient.post(url, param, null);
            if (rslt != null) {
                JSONObject info = new JSONObject(rslt);
                BaseActivity.userInfo.setDevSn(JsonUtil.optString(info, "devsn", ""));
                BaseActivity.userInfo.setDevType(JsonUtil.optString(info, "devtype", ""));
                BaseActivity.userInfo.setUuid(JsonUtil.optString(info, "uuid", ""));
                BaseActivity.userInfo.setToken(JsonUtil.optString(info, "token", ""));
                // The record is saved to the database before the login request is sent, and an
                // exception from either step still ends in message 102.
                BaseActivity.database.saveUser(BaseActivity.userInfo);
                activity.sendLoginRequest();
            } else {
                activity.handler.sendEmptyMessage(102);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(102);
        }
    }
}
