/*
 * Posts the email and user key to the login endpoint and turns the reply's ResultCode into the
 * next step. 201 and 202 continue with fetchAccountByEmail, while 404, 401 and 200 send messages
 * 101, 100 and 103 to the login handler. Any other code, a null reply or an exception sends 102.
 */
package com.quabelio.smartplugtr;

import com.quabelio.smartplugtr.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UserLoginTask implements Runnable {
    final LoginActivity activity;
    final String email;
    final String userKey;

    UserLoginTask(LoginActivity activity, String email, String userKey) {
        this.activity = activity;
        this.email = email;
        this.userKey = userKey;
    }

    @Override
    public void run() {
        String url = "https://api.example:8080/v1/userlogin";
        Map<String, String> param = new HashMap<String, String>();
        param.put("email", email);
        param.put("userkey", userKey);
        String rslt;
        try {
            rslt = BaseActivity.httpClient.post(url, param, null);
            if (rslt != null) {
                JSONObject info = new JSONObject(rslt);
                // ResultCode is compared as a string with an empty default, so a reply lacking it
                // falls through every comparison to message 102.
                String resultCode = JsonUtil.optString(info, "ResultCode", "");
                if (resultCode.equals("201")) {
                    // 201 and 202 take identical paths, both handing the same email and key on to
                    // fetchAccountByEmail.
                    activity.fetchAccountByEmail(email, userKey);
                } else if (resultCode.equals("202")) {
                    activity.fetchAccountByEmail(email, userKey);
                } else if (resultCode.equals("404")) {
                    activity.handler.sendEmptyMessage(101);
                } else if (resultCode.equals("401")) {
                    activity.handler.sendEmptyMessage(100);
                } else if (resultCode.equals("200")) {
                    activity.handler.sendEmptyMessage(103);
                } else {
                    activity.handler.sendEmptyMessage(102);
                }
            } else {
                activity.handler.sendEmptyMessage(102);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(102);
        }
    }
}
