/*
 * On confirm, reports the hour, minute and meridiem picker values and the anchor view to the
 * dialog's callback, then dismisses the dialog.
 */
package com.quabelio.view;

import android.view.View;

class PickerConfirmListener implements View.OnClickListener {

	final PickerDialog dialog;

	PickerConfirmListener(PickerDialog pickerdialog) {
		dialog = pickerdialog;
	}

	@Override
	public void onClick(View view) {
		dialog.callback
				.onPick(dialog.hourPicker.getValue(),
						dialog.minutePicker.getValue(),
						dialog.meridiemPicker.getValue(), dialog.anchorView);
		dialog.dismiss();
	}
}
