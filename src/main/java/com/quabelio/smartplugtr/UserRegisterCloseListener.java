/*
 * Dialog button handler that closes the dialog and then finishes UserRegisterActivity, leaving the
 * registration screen.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class UserRegisterCloseListener implements DialogInterface.OnClickListener
{
    final UserRegisterActivity activity;

    UserRegisterCloseListener(UserRegisterActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        this.activity.finish();
    }
}
