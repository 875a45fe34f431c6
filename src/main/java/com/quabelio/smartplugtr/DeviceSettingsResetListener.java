/*
 * Confirm handler that closes the dialog and runs the data-reset request on the activity's
 * executor, keeping the network call off the calling thread.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class DeviceSettingsResetListener implements DialogInterface.OnClickListener {

	final DeviceSettingsActivity activity;

	DeviceSettingsResetListener(DeviceSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.executor.execute(new DeviceSettingsResetRunnable(this));
	}
}
