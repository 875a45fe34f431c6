/*
 * When Google Play services reports a new instance ID token, this service starts
 * RegistrationIntentService to fetch and register it, then raises GcmState.tokenRefreshNeeded.
 */
package com.quabelio.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        startService(new Intent(this, RegistrationIntentService.class));
        GcmState.tokenRefreshNeeded = true;
    }
}
