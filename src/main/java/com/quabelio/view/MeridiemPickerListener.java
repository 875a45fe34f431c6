/*
 * Sets the meridiem picker to 1 when the watched picker's new value is 12 or more, else to 0. For
 * example, 13 gives 1.
 */
package com.quabelio.view;

import android.widget.NumberPicker;

class MeridiemPickerListener implements
		android.widget.NumberPicker.OnValueChangeListener {

	final PickerDialog dialog;

	MeridiemPickerListener(PickerDialog pickerdialog) {
		dialog = pickerdialog;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (newVal >= 12) {
			dialog.meridiemPicker.setValue(1);
		} else {
			dialog.meridiemPicker.setValue(0);
		}
	}
}
