/*
 * Handles the privacy screen's UI messages on the handler's thread. Message 1 shows the loading
 * dialog with the privacy-setting text, and message 2 shows a tip that the internet cannot be
 * reached.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;

import digimagus.quabelio.acplug.R;

class PrivacyHandler extends Handler {
    final PrivacyActivity activity;

    PrivacyHandler(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1:
                this.activity.loadingDialog.setMessage(this.activity.getString(R.string.set_privacy)).show();
                return;
            case 2:
                this.activity.showTipDialog(this.activity.getString(R.string.network_tips), this.activity.getString(R.string.not_access_internet)).setPositiveButton(R.string.yes, null).create().show();
                return;
            default:
                // Any other code is ignored.
                return;
        }
    }
}
