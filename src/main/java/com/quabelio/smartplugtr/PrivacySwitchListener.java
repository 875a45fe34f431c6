/*
 * Passes each flip of the privacy switch to PrivacyActivity.setPrivacy, along with the view and
 * the new state.
 */
package com.quabelio.smartplugtr;

import com.quabelio.view.SwitchListener;
import com.quabelio.view.SwitchView;

/**
 * 隐私按钮监听器
 */
class PrivacySwitchListener implements SwitchListener {
    final PrivacyActivity activity;

    PrivacySwitchListener(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    @Override
    public void onSwitchOn(SwitchView switchView) {
        this.activity.setPrivacy(switchView, true);
    }

    @Override
    public void onSwitchOff(SwitchView switchView) {
        this.activity.setPrivacy(switchView, false);
    }
}
