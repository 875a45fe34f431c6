package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class AddGroupScheduleCancelListener implements DialogInterface.OnClickListener {
	final AddGroupScheduleActivity activity;

	AddGroupScheduleCancelListener(AddGroupScheduleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface didlog, int which) {
		didlog.dismiss();
		activity.onConfirm();
	}
}
