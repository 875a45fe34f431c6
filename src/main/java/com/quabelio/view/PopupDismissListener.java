/*
 * Lets an EditableSpinner pass its popup's close event to a listener that may be set or changed at
 * any time, because the field is read on each dismissal.
 */
package com.quabelio.view;

import android.widget.PopupWindow;

/**
 * Passes the closing of an EditableSpinner's list on to its dismiss listener.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {

    final EditableSpinner spinner;

    PopupDismissListener(EditableSpinner editableSpinner) {
        spinner = editableSpinner;
    }

    @Override
    public void onDismiss() {
        // With no dismiss listener set, closing the list does nothing more.
        if (spinner.dismissListener != null) {
            spinner.dismissListener.onSpinnerDismiss();
        }
    }
}
