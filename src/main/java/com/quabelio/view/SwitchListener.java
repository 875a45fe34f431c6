/*
 * Callback fired when a SwitchView is turned on or off.
 */
package com.quabelio.view;

public interface SwitchListener
{
	void onSwitchOn(SwitchView switchView);
	
	void onSwitchOff(SwitchView switchView);
}
