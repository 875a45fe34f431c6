/*
 * PopupDismissListener forwards a popup's dismissal to it, when one is set.
 */
package com.quabelio.view;

/**
 * Told when an EditableSpinner's list closes.
 */
public interface OnSpinnerDismissListener {
    void onSpinnerDismiss();
}
