/*
 * Posts a data-reset request for the current device's uuid, authenticated with the signed-in
 * user's uuid and token headers, and only logs the response.
 */
package com.quabelio.smartplugtr;

import android.util.Log;

import com.veldavik.aclibrary.HttpClient;

import java.util.HashMap;
import java.util.Map;

class DeviceSettingsResetRunnable implements Runnable {

	final DeviceSettingsResetListener owner;

	DeviceSettingsResetRunnable(DeviceSettingsResetListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
			headers.put("wislink_auth_token", BaseActivity.userInfo.getToken());

			Map<String, String> paramters = new HashMap<String, String>();
			paramters.put("devuuid", owner.activity.deviceInfo.getUuid());
			try {
				String data = HttpClient.getInstance().post(
						"https://api.iot.example:8080/v1/datareset", paramters,
						headers);
				Log.e("DeviceSettingsActivity", "data:" + data);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
