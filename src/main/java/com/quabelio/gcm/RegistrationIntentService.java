/*
 * Runs on IntentService's worker thread to get a GCM token for the app's sender id, save it in
 * preferences under GcmToken and subscribe it to each default topic. tokenRegistered becomes true
 * only when all three steps finish, and any exception is logged and sets it to false.
 */
package com.quabelio.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quabelio.smartplugtr.util.PrefsHelper;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import digimagus.quabelio.acplug.R;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    private static final String[] defaultTopics = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID ins = InstanceID.getInstance(this);
            String senderId = getString(R.string.gcm_defaultSenderId);
            // getToken blocks while it contacts the server, and IntentService keeps this work off
            // the main thread.
            String token = ins.getToken(senderId, "GCM", null);
            Log.i("RegIntentService", "GCM Registration Token: " + token);
            saveToken(token);
            subscribeTopics(token);
            GcmState.tokenRegistered = true;
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            GcmState.tokenRegistered = false;
        }
    }

    private void saveToken(String token) {
        // A null token is saved as the empty string.
        PrefsHelper.putString(this, "GcmToken", token == null ? "" : token);
    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub ps = GcmPubSub.getInstance(this);
        // With the one default topic, this subscribes to /topics/global; if it throws an
        // IOException, tokenRegistered is not set to true.
        for (String s : defaultTopics) ps.subscribe(token, "/topics/" + s, null);
    }
}
