/*
 * Reacts to a switch on the group light screen. When checked, it sends the RGB color scaled by
 * brightness and sets a light grey background. When unchecked, it restores the color-wheel cursor
 * for the current mode and sends the matching color. The third argument to setLampColorSmooth is
 * true on the RGB paths, and the fourth is false only in the checked branch.
 */
package com.quabelio.smartplugtr;

import android.graphics.Color;

import com.quabelio.view.SwitchButton;
import com.quabelio.view.SwitchButtonListener;

class GroupLightSwitchListener implements SwitchButtonListener {
	final GroupControlLightActivity activity;

	GroupLightSwitchListener(GroupControlLightActivity activity){
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
		if (isChecked) {
			activity.setLampColorSmooth(activity.scaleColors(activity.rgbColor, activity.brightness), activity.scaleBrightness(activity.brightness), true, false);
			activity.lampBackground.setBackgroundColor(0xfff2f2f2);
		} else {
			if (activity.switchBg.isChecked()) {
				activity.colorWheel.setCursor(activity.colorTempCursor.x, activity.colorTempCursor.y);
				// Warm, neutral or cool is picked by the cursor's x offset from the wheel's left
				// edge, in thirds of getCanvasMin. With a minimum of 300, offsets up to 100 give
				// warm, up to 200 give neutral, and anything larger gives cool.
				if (activity.colorTempCursor.x - activity.colorWheel.getLeft() <= activity.colorWheel.getCanvasMin() / 3) {
					activity.setLampColorSmooth(activity.scaleColors(activity.warmColor, activity.brightness), activity.scaleBrightness(activity.brightness), false, true);
					activity.applyLampColor(Color.YELLOW);
				} else if (activity.colorTempCursor.x - activity.colorWheel.getLeft() <= activity.colorWheel.getCanvasMin() * 2 / 3) {
					activity.setLampColorSmooth(activity.scaleColors(activity.neutralColor, activity.brightness), activity.scaleBrightness(activity.brightness), false, true);
					activity.applyLampColor(Color.WHITE);
				} else {
					activity.setLampColorSmooth(activity.scaleColors(activity.coolColor, activity.brightness), activity.scaleBrightness(activity.brightness), false, true);
					activity.applyLampColor(0xffb5edff);
				}
			} else {
				// A cursor still at 0,0 is treated as never placed and is moved to the canvas
				// centre.
				if(activity.rgbCursor.x==0&&activity.rgbCursor.y==0){
					activity.rgbCursor.set(activity.colorWheel.getCanvasMin()/2, activity.colorWheel.getCanvasMin()/2);
				}
				activity.colorWheel.setCursor(activity.rgbCursor.x, activity.rgbCursor.y);
				activity.setLampColorSmooth(activity.scaleColors(activity.rgbColor, activity.brightness), activity.scaleBrightness(activity.brightness), true, true);
				activity.applyRgbBackground();
			}
		}
	}
}
