/*
 * Drives the group light's brightness seek bar. The label follows every progress step, but the
 * stored brightness changes, and the lamp is updated, only when the drag ends.
 */
package com.quabelio.smartplugtr;

import android.widget.SeekBar;

import digimagus.quabelio.acplug.R;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	final GroupControlLightActivity activity;
	BrightnessSeekListener(GroupControlLightActivity activity){
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		activity.progressText.setText(activity
				.getString(R.string.rgb_progress_text, String.valueOf(progress)));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Stored before applyLight runs, so the released value is already in place when the update
		// is applied.
		activity.brightness = activity.brightnessBar.getProgress();
		activity.applyLight();
	}

}
