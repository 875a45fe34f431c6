package com.quabelio.smartplugtr;

import com.quabelio.view.SwitchListener;
import com.quabelio.view.SwitchView;

class ConnWiFiSwitchListener implements SwitchListener {

	final ConnWiFIActivity activity;

	ConnWiFiSwitchListener(ConnWiFIActivity activity) {
		super();
		this.activity = activity;
	}


	@Override
	public void onSwitchOn(SwitchView view) {
		activity.setSwitchState(true);
	}

	@Override
	public void onSwitchOff(SwitchView view) {
		activity.setSwitchState(false);
	}
}
