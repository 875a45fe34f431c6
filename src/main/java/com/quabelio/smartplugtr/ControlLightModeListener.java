/*
 * Reacts to the light-mode switch. It redraws the colour wheel for the chosen mode, restores that
 * mode's cursor and sends the matching light. In white mode (bgSwitch checked) the cursor's
 * horizontal offset picks warm, neutral or cool, each scaled by brightness. In colour mode the
 * stored RGB colour is sent. Each mode keeps its own point on the activity, so switching back
 * restores it.
 */
package com.quabelio.smartplugtr;

import com.quabelio.view.SwitchButton;
import com.quabelio.view.SwitchButtonListener;

class ControlLightModeListener implements SwitchButtonListener {

	final ControlLightActivity activity;

	ControlLightModeListener(ControlLightActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(SwitchButton view, boolean isChecked) {
		// The wheel mode is the inverse of isChecked.
		activity.hsvCircle.setHsvCircle(!isChecked);
		if (activity.bgSwitch.isChecked()) {
			// A point at (0,0) counts as unset and starts at the canvas centre; for example,
			// canvasMin 600 gives (300,300).
			if (activity.ctPoint.x == 0 && activity.ctPoint.y == 0) {
				activity.ctPoint.set(activity.hsvCircle.getCanvasMin() / 2, activity.hsvCircle.getCanvasMin() / 2);
			}
			activity.hsvCircle.setCursor(activity.ctPoint.x, activity.ctPoint.y);
			// The offset from the wheel's left edge is split into thirds. With canvasMin 600,
			// offsets up to 200 are warm, up to 400 neutral and anything beyond is cool.
			if (activity.ctPoint.x - activity.hsvCircle.getLeft() <= activity.hsvCircle.getCanvasMin() / 3) {
				activity.applyLight(activity.scalePercent(activity.warmColor, activity.brightness),
						activity.convertToBrightLevel(activity.brightness), false);
				activity.applyLampColor(ControlLightActivity.WARMCOLOR);
			} else if (activity.ctPoint.x - activity.hsvCircle.getLeft() <= activity.hsvCircle.getCanvasMin() * 2 / 3) {
				activity.applyLight(activity.scalePercent(activity.neutralColor, activity.brightness),
						activity.convertToBrightLevel(activity.brightness), false);
				activity.applyLampColor(ControlLightActivity.NEUTRALCOLOR);
			} else {
				activity.applyLight(activity.scalePercent(activity.coolColor, activity.brightness),
						activity.convertToBrightLevel(activity.brightness), false);
				activity.applyLampColor(ControlLightActivity.CTTMAXCOLOR);
			}
		} else {
			if (activity.rgbPoint.x == 0 && activity.rgbPoint.y == 0) {
				activity.rgbPoint.set(activity.hsvCircle.getCanvasMin() / 2, activity.hsvCircle.getCanvasMin() / 2);
			}
			activity.hsvCircle.setCursor(activity.rgbPoint.x, activity.rgbPoint.y);
			// An all-zero colour is replaced by white before it is sent.
			if (activity.rgbColor[0] == 0 && activity.rgbColor[1] == 0
					&& activity.rgbColor[2] == 0) {
				activity.rgbColor[0] = 255;
				activity.rgbColor[1] = 255;
				activity.rgbColor[2] = 255;
			}
			activity.applyLight(activity.scalePercent(activity.rgbColor, activity.brightness),
					activity.convertToBrightLevel(activity.brightness), true);
			activity.showRgbPreview();
		}
		activity.hsvCircle.invalidate();
	}
}
