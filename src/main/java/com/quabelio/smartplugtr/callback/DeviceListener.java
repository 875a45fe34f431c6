/*
 * Callbacks that push discovered devices, full reloads, network status and live readings to a
 * device screen.
 */
package com.quabelio.smartplugtr.callback;

import com.quabelio.entities.DeviceInfo;

/**
 * 设备回调
 */
public interface DeviceListener {

	void updateDevice(DeviceInfo device);

	void reloadDevices();

	void setNetworkStatus(int status);

	void updateDeviceState(String serial, boolean isOnline, int state, double power, int timer);

}
