// Stand-in for Google Play services GCM: GcmPubSub, topic subscription (recorded locally; nothing is pushed).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {
    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context;
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    /**
     * Stored locally only; real GcmPubSub validates the topic and registers with GCM.
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("gms_pubsub", Context.MODE_PRIVATE);
        prefs.edit().putString(topic, registrationToken).apply();
    }
}
