// Stand-in for the Espressif ESP-TOUCH SmartConfig library: the phone's Wi-Fi connection and scan list.
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class EspWifiAdminSimple {
    private final WifiManager wifiManager;

    public EspWifiAdminSimple(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The BSSID of the access point the phone is connected to, null when it is not connected. */
    public String getWifiConnectedBssid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /** The networks of the last Wi-Fi scan (android.net.wifi.ScanResult). */
    public List getScanResult() {
        return wifiManager.getScanResults();
    }
}
