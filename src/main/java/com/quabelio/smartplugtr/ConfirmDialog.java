/*
 * Keeps the Owner a confirm dialog reports to, fixed at construction, for the dialog's positive
 * button to notify.
 */
package com.quabelio.smartplugtr;

/**
 * A confirm dialog's owner: its positive button (DismissClickListener) closes the dialog and tells
 * the owner, which declares onConfirmed.
 */
class ConfirmDialog {

    interface Owner {
        void onConfirmed();
    }

    final Owner activity;

    ConfirmDialog(Owner activity) {
        this.activity = activity;
    }
}
