/*
 * Builds one shared WiFiManagementAPI from WiFiManagementAPI.appContext when this class is first
 * used.
 */
package com.veldavik.aclibrary;

class WiFiManagerHolder {

    static final WiFiManagementAPI wifiManagement = new WiFiManagementAPI(WiFiManagementAPI.appContext);
}
