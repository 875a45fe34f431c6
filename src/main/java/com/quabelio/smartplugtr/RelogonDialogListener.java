/*
 * Positive-button handler of the re-login prompt that MessageHandler shows on 200006: it closes
 * the dialog, then asks the activity to log in again.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class RelogonDialogListener implements DialogInterface.OnClickListener
{
    final MessageHandler handler;

    RelogonDialogListener(final MessageHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        this.handler.activity.relogin();
    }
}
