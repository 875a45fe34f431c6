/*
 * Dialog button handler that dismisses the dialog, opens ChooseActivity and finishes the current
 * screen in its place.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;

class ChooseActivityClickListener implements DialogInterface.OnClickListener {

	final WifiHandler owner;

	ChooseActivityClickListener(WifiHandler owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent it = new Intent(owner.activity, ChooseActivity.class);
    	// Carries the current screen's first_time flag forward; when absent it is false.
    	it.putExtra("first_time", owner.activity.getIntent().getBooleanExtra("first_time", false));
    	owner.activity.startActivity(it);
		owner.activity.finish();
	}
}
