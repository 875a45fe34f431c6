/*
 * Declares what a host activity offers to device screens: device lookup, opening activities,
 * switching, removing and remote control of devices, and network status. DeviceMainFragment casts
 * its activity to this type in onAttach and calls it from its list and click handlers.
 */
package com.quabelio.smartplugtr.callback;

import android.os.Bundle;
import android.view.View;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.ReadingInfo;

import java.util.List;
import java.util.Map;

/**
 * 设备管理
 */
public interface DeviceController {

    void setDeviceListener(DeviceListener listener);

    void setStateCallback(DeviceStateCallback callback);

    DeviceInfo getDeviceBySerial(String serial);

    ReadingInfo getLocationSettings();

    Map getDeviceMap();

    List getDevicesOfType(Integer type);

    List getDeviceDataList();

    String getUserName();

    void startScan();

    void logout();

    void openActivity(Class cls, Bundle bundle);

    void setSwitchState(int id, boolean online, View v);

    void reconnectAll();

    /**
     * DeviceMainFragment treats 10000 as no network and reads getNetworkStatus before allowing a
     * toggle.
     */
    void setNetworkStatus(int state);
    int getNetworkStatus();
    void removeDevice(DeviceInfo device);

    void toggleDevice(DeviceInfo device, View v);

    void openRemoteControl(DeviceInfo device, View v);

}
