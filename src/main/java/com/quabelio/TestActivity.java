/*
 * Shows a test screen whose save button logs the BSSID of the current Wi-Fi connection at error
 * level. The layout set in onCreate supplies that button and a location text view, and the
 * activity keeps a TestLocationListener built around itself.
 */
package com.quabelio;

import android.app.Activity;
import android.location.LocationListener;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import digimagus.quabelio.acplug.R;

public class TestActivity extends Activity {
    private TextView locationView;
    private LocationListener locationListener = new TestLocationListener(this);

    private void printBssid() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // With no BSSID reported the method throws instead of logging, and onClick does not catch
        // it.
        if (wifiManager.getConnectionInfo().getBSSID() == null)
            throw new RuntimeException("bssid is null");
        Log.e("TestActivity", "getBSSID: " + wifiManager.getConnectionInfo().getBSSID());
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:

                printBssid();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        locationView = (TextView) findViewById(R.id.location);
    }

}
