/*
 * Splash screen that starts the messaging service and the push registration service, then posts
 * WelcomeLoginTask to run on the handler after three seconds.
 */
package com.quabelio.smartplugtr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.quabelio.gcm.RegistrationIntentService;
import com.veldavik.aclibrary.MessageService;

import digimagus.quabelio.acplug.R;

public class WelcomeActivity extends BaseActivity {
    /**
     * Kept in a field so that the same instance is posted and can be found on the handler later.
     */
    Runnable startRunnable = new WelcomeLoginTask(this);
    SharedPreferences settings;

    @Override
    protected void initViews(Bundle state) {
        setContentView(R.layout.activity_welcome);
        // Opened before the delayed task is posted, so settings is already set when that task
        // runs.
        settings = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
        startService(new Intent(this, MessageService.class));
        startService(new Intent(this, RegistrationIntentService.class));
        handler.postDelayed(startRunnable, 3000);
    }


    @Override
    protected void handleMessage(Message msg) {

    }
}
