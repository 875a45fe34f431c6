// Stand-in for Google Play services GCM: GcmListenerService, a Service whose onMessageReceived gets each message
// delivered to it (nothing is pushed; a test or GcmReceiver hands it a RECEIVE intent or calls onMessageReceived).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
