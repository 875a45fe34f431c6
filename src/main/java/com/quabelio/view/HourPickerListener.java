/*
 * When the watched picker's new value is 0, moves an hour of 12 or more down by 12. Any other
 * value moves an hour under 12 up by 12, so 3 becomes 15.
 */
package com.quabelio.view;

import android.widget.NumberPicker;

class HourPickerListener implements
		android.widget.NumberPicker.OnValueChangeListener {

	final PickerDialog dialog;

	HourPickerListener(PickerDialog pickerdialog) {
		dialog = pickerdialog;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (newVal == 0) {
			if (dialog.hourPicker.getValue() >= 12) {
				dialog.hourPicker
						.setValue(dialog.hourPicker.getValue() - 12);
			}
		} else if (dialog.hourPicker.getValue() < 12) {
			dialog.hourPicker.setValue(dialog.hourPicker.getValue() + 12);
		}
	}
}
