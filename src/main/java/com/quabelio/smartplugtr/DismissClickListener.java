/*
 * Dialog button listener that closes the dialog and then calls onConfirmed on the activity held by
 * the owning ConfirmDialog.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialog owner;

    DismissClickListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.onConfirmed();
    }
}
