/*
 * Touch handler for the visibility switch that applies each tap itself. When the finger lifts, it
 * flips the device's visible flag, sends the new value to the device, and updates the kickout row
 * and the switch.
 */
package com.quabelio.smartplugtr;

import android.view.MotionEvent;
import android.view.View;

import com.quabelio.entities.DeviceInfo;

import digimagus.quabelio.acplug.R;

class DeviceSettingsToggleListener implements View.OnTouchListener {
	final DeviceSettingsActivity activity;

	DeviceSettingsToggleListener(DeviceSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A device missing from BaseActivity.devices makes the tap do nothing, though the touch is
		// still consumed.
		DeviceInfo deviceInfo = BaseActivity.devices.get(activity.deviceInfo.getSerialNumber());
   		// once a tap, when the finger lifts; the touch is not passed on, so the switch shows what is set here
   		if (deviceInfo != null && event.getAction() == MotionEvent.ACTION_UP) {
   			// Turning visibility off sends 1 and enables the kickout row; turning it on sends 0,
   			// then disables and tints the row.
   			if (activity.deviceInfo.visible) {
   				activity.updateVisibility(deviceInfo.getSerialNumber(), 1);
   				deviceInfo.visible = false;

   				activity.kickoutLayout.setEnabled(true);
				activity.kickoutLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
   			} else {
   				activity.updateVisibility(deviceInfo.getSerialNumber(), 0);
   				deviceInfo.visible = true;

   				activity.kickoutLayout.setEnabled(false);
				activity.kickoutLayout.setBackgroundColor(activity.getResources().getColor(R.color.leftPointer));
   			}
   			activity.gatewaySwitch.setChecked(deviceInfo.visible);
   		}
		return true;
	}
}
