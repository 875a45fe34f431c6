/*
 * Delete-confirm handler. After closing the dialog it calls queryMyPhones, resets the device by
 * serial number, then calls unclaimAllPhones, in that order.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class DeviceSettingsDeleteListener implements DialogInterface.OnClickListener {
	final DeviceSettingsActivity activity;

	DeviceSettingsDeleteListener(DeviceSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.queryMyPhones();
		activity.resetDevice(activity.deviceInfo.getSerialNumber());
		activity.unclaimAllPhones();
	}
}
