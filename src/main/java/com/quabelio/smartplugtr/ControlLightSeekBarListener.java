package com.quabelio.smartplugtr;

import android.widget.SeekBar;

import digimagus.quabelio.acplug.R;

/**
 * Brightness slider listener. The label follows the slider continuously, but the light is resent
 * only when the finger lifts.
 */
class ControlLightSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final ControlLightActivity activity;

	ControlLightSeekBarListener(ControlLightActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.progressText.setText(activity.getString(R.string.rgb_progress_text, String.valueOf(progress)));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Nothing to do
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Brightness is stored before refreshLight runs, so the refresh uses the new value.
		activity.brightness = activity.brightSeekBar.getProgress();
		activity.refreshLight();
	}
}
