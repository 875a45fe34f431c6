/*
 * Registers the device with a remote HTTP endpoint and reports the outcome by broadcast. It builds
 * a serial from a MAC string and posts it as form parameters through the service's httpClient. It
 * then sends PHONE_REGISTER_SUCCESS with the response in the json extra. If the response is null
 * or any exception is thrown, it sends PHONE_REGISTER_FAIL instead.
 */
package com.veldavik.aclibrary;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.util.Random;

class RegisterDeviceTask implements Runnable {

    final MessageService service;
    /**
     * The constructor always overwrites this initial value.
     */
    boolean randomMac = true;

    public RegisterDeviceTask(MessageService messageService, boolean randomMac) {
        service = messageService;
        this.randomMac = randomMac;
    }

    @Override
    public void run() {
        String param;
        String mac;
        if (randomMac) {
            Random random = new Random();
            WifiManager wifiManager = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Plain string concatenation, so a MAC of "aa:bb" and a draw of -42 give "aa:bb-42",
            // and a null MAC gives "null-42".
            mac = wifiInfo.getMacAddress() + random.nextInt();
        } else {
            // From API level 23, the service's getDeviceMac is used instead of WifiInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mac = service.getDeviceMac();
            } else {
                WifiManager wifiManager = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                mac = wifiInfo.getMacAddress();
            }
        }
        // The MAC is inserted without URL encoding, so mac "x1" gives devsn=x1&devtype=android.
        param = "devsn=" + mac +
                "&devtype=android";
        Log.e("MessageService", "开始注册......... mac：" + mac);
        try {
            String jsonString = service.httpClient.post("https://api.device-registry.example:8080/v1/devices", param); //返回注册信息
            Log.e("MessageService", "注册成功 " + jsonString);
            if (jsonString != null) {
                Intent registerIntent = new Intent("PHONE_REGISTER_SUCCESS");
                registerIntent.setPackage(service.getPackageName());
                registerIntent.putExtra("json", jsonString);
                service.sendBroadcast(registerIntent);
            } else {
                Log.e("MessageService", "用户注册失败.......");
                Intent registerIntent = new Intent("PHONE_REGISTER_FAIL");
                service.sendBroadcast(registerIntent);
            }
        } catch (Exception e) {
            Log.e("MessageService", "用户注册失败.......");
            Intent registerIntent = new Intent("PHONE_REGISTER_FAIL");
            service.sendBroadcast(registerIntent);
            e.printStackTrace();
        }
    }
}
