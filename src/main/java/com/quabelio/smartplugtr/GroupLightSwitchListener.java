package com.quabelio.smartplugtr;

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
			activity.setLampColorSmooth(activity.changeColor(activity.rgbColor, activity.brightness), activity.calculateWhite(activity.brightness), true, false);
			activity.lampBackground.setBackgroundColor(0xfff2f2f2);
		} else {
			if (activity.switchBg.isChecked()) {
				activity.colorWheel.setCursor(activity.colorTempCursor.x, activity.colorTempCursor.y);
				if (activity.colorTempCursor.x - activity.colorWheel.getLeft() <= activity.colorWheel.getCanvasMin() / 3) {
					activity.setLampColorSmooth(activity.changeColor(activity.warmColor, activity.brightness), activity.calculateWhite(activity.brightness), false, true);
					activity.applyTemperBackground(0xffffff00);
				} else if (activity.colorTempCursor.x - activity.colorWheel.getLeft() <= activity.colorWheel.getCanvasMin() * 2 / 3) {
					activity.setLampColorSmooth(activity.changeColor(activity.dimColor, activity.brightness), activity.calculateWhite(activity.brightness), false, true);
					activity.applyTemperBackground(0xffffffff);
				} else {
					activity.setLampColorSmooth(activity.changeColor(activity.coolColor, activity.brightness), activity.calculateWhite(activity.brightness), false, true);
					activity.applyTemperBackground(0xffb5edff);
				}
			} else {
				if(activity.rgbCursor.x==0&&activity.rgbCursor.y==0){
					activity.rgbCursor.set(activity.colorWheel.getCanvasMin()/2, activity.colorWheel.getCanvasMin()/2);
				}
				activity.colorWheel.setCursor(activity.rgbCursor.x, activity.rgbCursor.y);
				activity.setLampColorSmooth(activity.changeColor(activity.rgbColor, activity.brightness), activity.calculateWhite(activity.brightness), true, true);
				activity.applyRgbBackground();
			}
		}
	}
}
