/*
 * Confirm handler that sends a kickout request for the current device and shows a waiting dialog.
 */
package com.quabelio.smartplugtr;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import digimagus.quabelio.acplug.R;

class DeviceSettingsKickoutListener implements DialogInterface.OnClickListener {

	final DeviceSettingsActivity activity;

	DeviceSettingsKickoutListener(DeviceSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.requestKickout(activity.deviceInfo.getSerialNumber());
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(activity.getString(R.string.wait_kickout_ble));
		progressDialog.show();
		// The dialog goes to DeviceStatusUpdateTask, which runs on the activity's handler after 10
		// seconds. The user cannot close the dialog earlier, because both back-press cancel and
		// outside touches are turned off.
		activity.handler.postDelayed(new DeviceStatusUpdateTask(this, progressDialog), 10000);
	}
}
