/*
 * Mirrors the on/off state of the switch this listener is attached to onto the activity's
 * passwordSwitch, so passwordSwitch follows every change of that switch.
 */
package com.quabelio.smartplugtr;

import com.quabelio.view.SwitchListener;
import com.quabelio.view.SwitchView;

class ConnWiFiSwitchListener implements SwitchListener {

	final OtherNetworkActivity activity;

	ConnWiFiSwitchListener(OtherNetworkActivity activity) {
		super();
		this.activity = activity;
	}


	@Override
	public void onSwitchOn(SwitchView view) {
		activity.passwordSwitch.setOn(true);
	}

	@Override
	public void onSwitchOff(SwitchView view) {
		activity.passwordSwitch.setOn(false);
	}
}
