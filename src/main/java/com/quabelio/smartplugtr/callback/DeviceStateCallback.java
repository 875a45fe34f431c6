/*
 * Reports a device's online flag and switch state by id.
 */
package com.quabelio.smartplugtr.callback;

/**
 * 设备状态回调
 */
public interface DeviceStateCallback {

	void onStateChanged(String id, boolean onLine, boolean state);

}
