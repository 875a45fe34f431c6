/*
 * Switches the group light's color wheel between its two modes and at once applies the color of
 * the mode now shown. With switchBg checked, it places the color-temperature cursor, picks warm,
 * neutral or cool from the cursor's position in thirds of the wheel, and sends the color
 * temperature. Otherwise it places the RGB cursor and sends the stored RGB color. Both paths scale
 * color and brightness through the activity.
 */
package com.quabelio.smartplugtr;

import android.graphics.Color;

import com.quabelio.view.SwitchButton;
import com.quabelio.view.SwitchButtonListener;

class HsvModeSwitchListener implements SwitchButtonListener {
	final GroupControlLightActivity activity;

	HsvModeSwitchListener(GroupControlLightActivity activity){
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
		activity.colorWheel.setHsvCircle(!isChecked);
		activity.rgbMode = !activity.rgbMode;
		if (activity.switchBg.isChecked()) {
			// A cursor still at 0,0 is treated as never placed and starts at the canvas centre;
			// for example, a getCanvasMin of 400 puts it at 200,200.
			if(activity.colorTempCursor.x==0&&activity.colorTempCursor.y==0){
				activity.colorTempCursor.set(activity.colorWheel.getCanvasMin()/2, activity.colorWheel.getCanvasMin()/2);
			}
			activity.colorWheel.setCursor(activity.colorTempCursor.x, activity.colorTempCursor.y);
			if (activity.colorTempCursor.x - activity.colorWheel.getLeft() <= activity.colorWheel.getCanvasMin() / 3) {
				activity.setLampColor(activity.scaleColors(activity.warmColor, activity.brightness), activity.scaleBrightness(activity.brightness), false);
				activity.applyLampColor(Color.YELLOW);
			} else if (activity.colorTempCursor.x - activity.colorWheel.getLeft() <= activity.colorWheel.getCanvasMin() * 2 / 3) {
				activity.setLampColor(activity.scaleColors(activity.neutralColor, activity.brightness), activity.scaleBrightness(activity.brightness), false);
				activity.applyLampColor(Color.WHITE);
			} else {
				activity.setLampColor(activity.scaleColors(activity.coolColor, activity.brightness), activity.scaleBrightness(activity.brightness), false);
				activity.applyLampColor(0xffb5edff);
			}
			activity.sendColorTemp(activity.brightness, activity.colorTemp);
		} else {
			if(activity.rgbCursor.x==0&&activity.rgbCursor.y==0){
				activity.rgbCursor.set(activity.colorWheel.getCanvasMin()/2, activity.colorWheel.getCanvasMin()/2);
			}
			activity.colorWheel.setCursor(activity.rgbCursor.x, activity.rgbCursor.y);
			// An all-zero RGB color is replaced by white, so switching mode never sends black.
			if(activity.rgbColor[0]==0&&activity.rgbColor[1]==0&&activity.rgbColor[2]==0){
				activity.rgbColor[0] = 255;
				activity.rgbColor[1] = 255;
				activity.rgbColor[2] = 255;
			}
			activity.setLampColor(activity.scaleColors(activity.rgbColor, activity.brightness), activity.scaleBrightness(activity.brightness), true);
			activity.applyRgbBackground();
		}
		// Redraws the wheel so the new circle and cursor appear.
		activity.colorWheel.invalidate();
	}
}
