/*
 * Handles the lamp switch by forcing a light command through applyLightForced. When checked, it
 * sends the stored RGB colour and sets the lamp background. When unchecked, it restores the
 * current mode: white mode picks warm, neutral or cool from the cursor's horizontal third, and
 * colour mode resends the RGB colour and refreshes its preview. The last argument to
 * applyLightForced is false when checked and true in both unchecked branches.
 */
package com.quabelio.smartplugtr;

import com.quabelio.view.SwitchButton;
import com.quabelio.view.SwitchButtonListener;

class ControlLightSwitchListener implements SwitchButtonListener {

	final ControlLightActivity activity;

	ControlLightSwitchListener(ControlLightActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(SwitchButton view, boolean isChecked) {
		if (isChecked) {
        	activity.applyLightForced(activity.scalePercent(activity.rgbColor, activity.brightness), 
        			activity.convertToBrightLevel(activity.brightness),
        			true, false);
            activity.lampBackground.setBackgroundColor(0xfff2f2f2);
        } else {
        	if (activity.bgSwitch.isChecked()) {
        		// 白光
        		activity.hsvCircle.setCursor(activity.ctPoint.x, activity.ctPoint.y);
        		// This uses the same thirds rule as the mode listener, but ctPoint is not
        		// re-centred here. An unset (0,0) point with getLeft() 0 gives offset 0, so warm
        		// is chosen.
        		if (activity.ctPoint.x - activity.hsvCircle.getLeft() <= activity.hsvCircle.getCanvasMin() / 3) {
        			activity.applyLightForced(activity.scalePercent(activity.warmColor, activity.brightness), 
        					activity.convertToBrightLevel(activity.brightness),
                			false, true);
        			activity.applyLampColor(ControlLightActivity.WARMCOLOR);
        		} else if (activity.ctPoint.x - activity.hsvCircle.getLeft() <= activity.hsvCircle.getCanvasMin() * 2 / 3) {
        			activity.applyLightForced(activity.scalePercent(activity.neutralColor, activity.brightness), 
        					activity.convertToBrightLevel(activity.brightness),
                			false, true);
        			activity.applyLampColor(ControlLightActivity.NEUTRALCOLOR);
        		} else {
        			activity.applyLightForced(activity.scalePercent(activity.coolColor, activity.brightness), 
        					activity.convertToBrightLevel(activity.brightness),
                			false, true);
        			activity.applyLampColor(ControlLightActivity.CTTMAXCOLOR);
        		}
        	} else {
        		// 彩光
        		activity.applyLightForced(activity.scalePercent(activity.rgbColor, activity.brightness), 
        				activity.convertToBrightLevel(activity.brightness),
            			true, true);
        		activity.showRgbPreview();
        	}
        }
	}
}
