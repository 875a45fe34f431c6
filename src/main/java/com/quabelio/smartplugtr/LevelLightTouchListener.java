/*
 * On any touch, refreshes the level light screen from the shared device map. A state of 1 clears
 * the brightness filter and checks the switch; any other state applies a filter of level times ten
 * and unchecks it.
 */
package com.quabelio.smartplugtr;

import android.view.MotionEvent;
import android.view.View;

import com.quabelio.entities.DeviceInfo;

class LevelLightTouchListener implements View.OnTouchListener {
	final LevelLightActivity activity;
	LevelLightTouchListener(LevelLightActivity activity){
		this.activity = activity;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.deviceInfo != null) {
			DeviceInfo deviceInfo = BaseActivity.devices.get(activity.deviceInfo
					.getSerialNumber());
			if (deviceInfo != null) {
				if (deviceInfo.state == 1) {
					activity.setBrightnessFilter(0);
					activity.switchButton.setChecked(true);
				} else {
					activity.setBrightnessFilter(activity.level * 10);
					activity.switchButton.setChecked(false);
				}
			}
			// Runs even when the map has no entry for the serial, in which case it receives null.
			activity.updateView(deviceInfo);
		}

		// Returns false so the touch still reaches the view's own handling.
		return false;
	}

}
