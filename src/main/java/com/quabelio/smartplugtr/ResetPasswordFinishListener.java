/*
 * Dialog button handler that closes the dialog and then the reset-password screen.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class ResetPasswordFinishListener implements DialogInterface.OnClickListener {
    final ResetPasswordActivity activity;

    ResetPasswordFinishListener(ResetPasswordActivity resetPasswordActivity) {
        this.activity = resetPasswordActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
