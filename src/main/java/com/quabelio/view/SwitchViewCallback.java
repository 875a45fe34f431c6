/*
 * Handles switch events by calling setSwitch on its own view, with 4 when on and 1 when off. The
 * argument view is ignored.
 */
package com.quabelio.view;

class SwitchViewCallback implements SwitchListener
{

	final SwitchView view;
    
    SwitchViewCallback(SwitchView switchview)
    {
        view = switchview;
    }

	@Override
	public void onSwitchOn(SwitchView switchView) {
		view.setSwitch(4);
	}

	@Override
	public void onSwitchOff(SwitchView switchView) {
		view.setSwitch(1);
	}
}
