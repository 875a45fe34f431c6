/*
 * Confirm handler for a password reset dialog: it closes the dialog, starts the activity's reset
 * task with the password captured at construction, then shows a loading dialog on the same
 * activity.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class ResetPasswordClickListener implements DialogInterface.OnClickListener
{
    final ResetPasswordActivity activity;
    final String password;

    ResetPasswordClickListener(ResetPasswordActivity activity, String password)
    {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.runTask(this.password);
        activity.showLoading(activity).show();
    }
}
