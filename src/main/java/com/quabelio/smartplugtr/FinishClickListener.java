/*
 * Click handler that closes the privacy screen.
 */
package com.quabelio.smartplugtr;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final PrivacyActivity activity;

    FinishClickListener(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    public void onClick(View view) {
        this.activity.finish();
    }
}
