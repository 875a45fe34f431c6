/*
 * Dialog button handler that dismisses the dialog and then finishes the password change screen,
 * saving nothing on the way.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class ModifyPasswordCancelListener implements DialogInterface.OnClickListener {
    final ModifyPassWordActivity activity;

    ModifyPasswordCancelListener(ModifyPassWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
