package com.quabelio.smartplugtr.fragment;

import android.content.DialogInterface;

class LogoutListener implements DialogInterface.OnClickListener {
    final MoreFragment fragment;

    LogoutListener(MoreFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Yes only logs out through the host. The fragment itself stays as it is.
        fragment.host.logout();
    }
}
