/*
 * Yes button of the conflict dialog: it closes the dialog and goes on to onConfirm, which may
 * still ask about offline devices.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class AddGroupScheduleConflictListener implements DialogInterface.OnClickListener {
	final AddGroupScheduleActivity activity;

	AddGroupScheduleConflictListener(AddGroupScheduleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onConfirm();
	}
}
