/*
 * Click handler for a dialog button: it dismisses the dialog first, then has the owning
 * DeviceScheduleActivity submit its schedule.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class DeviceScheduleConflictListener implements DialogInterface.OnClickListener {
	final DeviceScheduleActivity activity;

	DeviceScheduleConflictListener(DeviceScheduleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.submitSchedule();
	}
}
