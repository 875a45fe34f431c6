/*
 * Gives callers one shared instance, remembering the first application context it is handed, and
 * sorts a Wi-Fi scan's capabilities text into an encryption type by substring tests.
 */
package com.veldavik.aclibrary;

import android.content.Context;

public class WiFiManagementAPI {
    /**
     * Set by getInstance before the shared instance is created.
     */
    static Context appContext;
    private final Context context;

    public enum WiFiEncryptionType {
        WiFi_TYPE_UNKNOWN, WiFi_TYPE_ESS, WiFi_TYPE_WEP, WiFi_TYPE_WPA, WiFi_TYPE_WPA2
    }

    WiFiManagementAPI(Context context) {
        this.context = context;
    }

    public static WiFiManagementAPI getInstance(Context context) {
        // Only the first call's context is stored; later calls return the same instance and ignore
        // theirs.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        return WiFiManagerHolder.wifiManagement;
    }

    /**
     * Reads a ScanResult.capabilities string such as "[WPA2-PSK-CCMP][ESS]"; ESS alone is an
     * open network.
     */
    public WiFiEncryptionType getEncryptionType(String capabilities) {
        if (capabilities == null) {
            return WiFiEncryptionType.WiFi_TYPE_UNKNOWN;
        } else if (capabilities.contains("WEP")) {
            return WiFiEncryptionType.WiFi_TYPE_WEP;
        } else if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
            return WiFiEncryptionType.WiFi_TYPE_WPA2;
        } else if (capabilities.contains("WPA")) {
            return WiFiEncryptionType.WiFi_TYPE_WPA;
        } else if (capabilities.contains("ESS")) {
            return WiFiEncryptionType.WiFi_TYPE_ESS;
        }
        return WiFiEncryptionType.WiFi_TYPE_UNKNOWN;
    }
}
