package com.quabelio.view;

import android.view.MotionEvent;
import android.view.View;

import digimagus.quabelio.acplug.R;

class OutsideTouchDismisser implements android.view.View.OnTouchListener {

	final PickerDialog dialog;

	OutsideTouchDismisser(PickerDialog pickerdialog) {
		dialog = pickerdialog;
	}

	/**
	 * Dismisses only on ACTION_UP above the top of pop_layout; returns true, so every touch is
	 * consumed.
	 */
	public boolean onTouch(View view, MotionEvent motionevent) {
		int panelTop = dialog.root.findViewById(R.id.pop_layout).getTop();
		int touchY = (int) motionevent.getY();
		if (motionevent.getAction() == MotionEvent.ACTION_UP && touchY < panelTop) {
			dialog.dismiss();
		}
		return true;
	}
}
