/*
 * Keeps the switch view and the activity's passwordSwitch in step, setting both on or both off
 * when the user flips it.
 */
package com.quabelio.smartplugtr;

import com.quabelio.view.SwitchListener;
import com.quabelio.view.SwitchView;

class OtherNetworkSwitchListener implements SwitchListener {
    final OtherNetworkActivity activity;

    OtherNetworkSwitchListener(OtherNetworkActivity otherNetworkActivity) {
        this.activity = otherNetworkActivity;
    }

    @Override
    public void onSwitchOn(SwitchView switchView) {
        // The view's state is set explicitly before the flag, so both always agree.
        switchView.setState(true);
        this.activity.passwordSwitch.setOn(true);
    }

    @Override
    public void onSwitchOff(SwitchView switchView) {
        switchView.setState(false);
        this.activity.passwordSwitch.setOn(false);
    }
}
