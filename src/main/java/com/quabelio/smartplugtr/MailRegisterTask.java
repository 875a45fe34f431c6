/*
 * Registers an account by posting the email and password to the mailregister endpoint. It reports
 * the outcome to UserRegisterActivity only through messages on its handler: 300 for success, and
 * 301 carrying a tip string for every failure.
 */
package com.quabelio.smartplugtr;

import digimagus.quabelio.acplug.R;

import java.util.HashMap;
import java.util.Map;

class MailRegisterTask implements Runnable
{
    final UserRegisterActivity activity;
    final String email;
    final String password;

    MailRegisterTask(UserRegisterActivity activity, String email, String password)
    {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    public void run()
    {
        String url = "https://iot.smartplug.example:8080/v1/mailregister";
        Map<String, String> params = new HashMap<String, String>();
        // The email is sent both as the mail field and as the user name; the password goes in
        // ukey.
        params.put("umail", this.email);
        params.put("uname", this.email);
        params.put("ukey", this.password);
        try
        {
            // A null body and any thrown exception are treated alike below, and both end in
            // register_fail_tip1.
            String data_string = BaseActivity.httpClient.post(url, params, null);
            if (data_string != null)
            {
                // Bodies 410 to 414 each pick their own tip, tip2 through tip6; e.g. a body of 412
                // sends 301 with register_fail_tip4.
                if (data_string.equals("410"))
                {
                    this.activity.handler.obtainMessage(301, this.activity.getString(R.string.register_fail_tip2)).sendToTarget();
                }
                else if (data_string.equals("411"))
                {
                    this.activity.handler.obtainMessage(301, this.activity.getString(R.string.register_fail_tip3)).sendToTarget();
                }
                else if (data_string.equals("412"))
                {
                    this.activity.handler.obtainMessage(301, this.activity.getString(R.string.register_fail_tip4)).sendToTarget();
                }
                else if (data_string.equals("413"))
                {
                    this.activity.handler.obtainMessage(301, this.activity.getString(R.string.register_fail_tip5)).sendToTarget();
                }
                else if (data_string.equals("414"))
                {
                    this.activity.handler.obtainMessage(301, this.activity.getString(R.string.register_fail_tip6)).sendToTarget();
                }
                else
                {
                    // Any other non-null body, whatever its content, counts as success and sends
                    // the bare 300.
                    this.activity.handler.sendEmptyMessage(300);
                }
            }
            else
            {
                this.activity.handler.obtainMessage(301, this.activity.getString(R.string.register_fail_tip1)).sendToTarget();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.activity.handler.obtainMessage(301, this.activity.getString(R.string.register_fail_tip1)).sendToTarget();
        }
    }
}
