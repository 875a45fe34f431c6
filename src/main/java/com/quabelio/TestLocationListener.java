/*
 * Receives location and provider callbacks and only writes each one to the debug log under the
 * TestActivity tag, without touching the activity it is built with.
 */
package com.quabelio;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

class TestLocationListener implements LocationListener {
    final TestActivity activity;

    TestLocationListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Logs a marker line, then latitude and longitude on separate lines; each label runs
        // straight into its number with no separator.
        Log.d("TestActivity", "onLocationChanged");
        Log.d("TestActivity", "onLocationChanged Latitude" + location.getLatitude());
        Log.d("TestActivity", "onLocationChanged location" + location.getLongitude());
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("TestActivity", "onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("TestActivity", "onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("TestActivity", "onStatusChanged");
    }
}
