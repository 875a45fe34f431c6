/*
 * Shows and controls one dimmable device on a 0–10 level scale, where the device's own level is
 * ten times that value. The device arrives serialized in the intent extras. The arc, the seek bar,
 * the plus and minus buttons and the switch all write `level`, push the change through
 * setDeviceLevel or switchDevice with a fresh copy from the shared `devices` map, and then redraw
 * the lamp image, the bar and the arc. handleMessage redraws the screen when a status update for
 * this device's serial arrives. onDestroy writes the AppState device-type codes.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.view.ArcProgressView;
import com.quabelio.view.OnDegreeSelectedListener;
import com.quabelio.view.SwitchButton;
import com.quabelio.view.SwitchButtonListener;

import digimagus.quabelio.acplug.R;

public class LevelLightActivity extends
		BaseActivity implements
		View.OnClickListener,
		SeekBar.OnSeekBarChangeListener,
		OnDegreeSelectedListener,
		SwitchButtonListener {

	private ArcProgressView arcProgress;
	private SeekBar brightnessSeekBar;
	SwitchButton switchButton;
	private ImageView backButton;
	private ImageView lampBackground;
	private Button scheduleButton;
	private TextView increaseView;
	private TextView decreaseView;

	/**
	 * Current level from 0 to 10; it is shared by every control and every redraw helper.
	 */
	int level;
	/**
	 * The level drawn by the last load or status update, compared in handleMessage to skip redraws
	 * that change nothing.
	 */
	private int lastLevel;

	DeviceInfo deviceInfo;


	void setBrightnessFilter(int level) {
		ColorMatrix colorMatrix = new ColorMatrix();
		// Level is on a 0–100 scale: 70 gives saturation 0.7, and 0 gives a fully grey lamp.
		colorMatrix.setSaturation((float) (level / 100.0));
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		lampBackground.setColorFilter(filter);
	}

	private void setSeekProgress(int level) {
		// The bar runs 0–9 (see setMax), so level 1–10 maps to progress 0–9. Level 0 asks for -1,
		// which ProgressBar clamps to 0.
		brightnessSeekBar.setProgress(level - 1);
	}

	private void setArcDegree(int level){
		// Levels 0 and 1 both draw degree 0; every other level draws one less than its value.
		if(level==0) {
			arcProgress.setDegree(level);
		} else {
			arcProgress.setDegree(level-1);
		}
	}

	private void loadDeviceInfo(){
		// Expects a "bundle" extra holding a serialized "deviceInfo".
		Bundle args = getIntent().getBundleExtra("bundle");
		deviceInfo = (DeviceInfo) args.getSerializable("deviceInfo");
		if(deviceInfo !=null) {
			// Integer division drops the last digit: a device level of 73 becomes 7.
			level =deviceInfo.getLevel() / 10;
			lastLevel =level;
			// State 1 leaves the switch unchecked and colours the lamp at the current level; any
			// other state checks the switch and greys the lamp.
			if (deviceInfo.state == 1) {
				switchButton.setChecked(false);
				setBrightnessFilter(level * 10);
			} else {
				switchButton.setChecked(true);
				setBrightnessFilter(0);
			}
			setSeekProgress(level);
			setArcDegree(level);

		}
	}

	private void bindListeners(){
		scheduleButton.setOnClickListener(this);
		increaseView.setOnClickListener(this);
		decreaseView.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		arcProgress.setListener(this);
		switchButton.setCheckStateListener(this);
		brightnessSeekBar.setOnSeekBarChangeListener(this);
		// Ten positions, 0–9, matching the level-minus-one mapping in setSeekProgress.
		brightnessSeekBar.setMax(9);
	}

	@Override
	void setUp(Bundle savedInstanceState) {
		setContentView(R.layout.activity_level_light);

		arcProgress =(ArcProgressView) findViewById(R.id.arcprogress);
		lampBackground =(ImageView) findViewById(R.id.brightlamp_bg);
		brightnessSeekBar =(SeekBar) findViewById(R.id.brightChange);
		switchButton =(SwitchButton) findViewById(R.id.switchbg);
		scheduleButton =(Button)findViewById(R.id.schedule_btn);
		increaseView =(TextView) findViewById(R.id.increase_progress);
		decreaseView =(TextView) findViewById(R.id.decrease_progress);

		// Loading runs before the listeners are bound, so the first setChecked and setProgress
		// calls reach none of this activity's callbacks and send nothing to the device.
		loadDeviceInfo();
		bindListeners();

		switchButton.setOnTouchListener(new LevelLightTouchListener(this));
	}


	@Override
	protected void handleMessage(Message msg) {
		// Only message code 1007 is handled; msg.obj carries a serial number.
		if(msg.what ==1007){
			String serial = String.valueOf(msg.obj);
			if(deviceInfo!=null && deviceInfo.getSerialNumber().equals(serial)){
				// Rereads the device from the shared map; this local hides the field of the same
				// name.
				DeviceInfo deviceInfo = devices.get(serial);
				if(deviceInfo !=null) {
					level =deviceInfo.getLevel()/10;
					// Under the mapping above the switch is checked exactly when state is not 1.
					// Checked equal to (state == 1) therefore means the switch is out of date: for
					// example state 1 with the switch checked forces a redraw.
					if(lastLevel !=level || switchButton.isChecked() == (deviceInfo.state == 1)) {
						if (deviceInfo.state == 1) {
							switchButton.setChecked(false);
							setBrightnessFilter(level * 10);
						} else {
							switchButton.setChecked(true);
							setBrightnessFilter(0);
						}
						setSeekProgress(level);
						setArcDegree(level);
						this.lastLevel =level;
					}
				}
			}
		}
	}

	/** Shows the device's on/off state. */
	void updateView(DeviceInfo info) {
		if (info != null) {
			switchButton.setChecked(info.state != 1);
			// Uses the level already stored, not one from `info`.
			setBrightnessFilter(info.state == 1 ? level * 10 : 0);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress 0–9 becomes level 1–10, so dragging the bar can never set level 0. Progress 4
		// sends 50 to the device.
		level =seekBar.getProgress()+1;
		if(deviceInfo!=null) {
			DeviceInfo info = devices.get(deviceInfo.getSerialNumber());
			setDeviceLevel(info, 10*level);
			setBrightnessFilter(level*10);
			setArcDegree(level);
		}
	}

	@Override
	public void onCheckedChanged(SwitchButton view, boolean isChecked) {
		Log.e("BaseActivity_TAG", "checked = "+isChecked);
		if(deviceInfo!=null) {
			if (isChecked) {
				// A checked switch greys the lamp, matching the state mapping used in
				// loadDeviceInfo.
				setBrightnessFilter(0);
			} else {
				setBrightnessFilter(level * 10);
			}
			DeviceInfo info = devices.get(deviceInfo.getSerialNumber());
			// The command uses the latest copy from the map, not the copy from the intent.
			switchDevice(info);
		}
	}

	@Override
	public void onLevelChanged(int level) {
		Log.e("BaseActivity_TAG", "level = "+level);
		// The level is stored even when no device is loaded; in that case the lamp is only greyed.
		this.level = level;
		if(deviceInfo!=null) {
			DeviceInfo deviceInfo = devices.get(this.deviceInfo.getSerialNumber());
			setDeviceLevel(deviceInfo, 10*level);
			setBrightnessFilter(this.level *10);
			// Syncs the seek bar so both controls show the same level.
			setSeekProgress(this.level);
			setArcDegree(this.level);
		}else {
			setBrightnessFilter(0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.schedule_btn:
				// Opens the schedule screen only for an online device, passing its serial under
				// the same "bundle" extra key that loadDeviceInfo reads.
				if(deviceInfo!=null && deviceInfo.online) {
					Intent intent = new Intent(LevelLightActivity.this, ScheduleActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("serial", deviceInfo.getSerialNumber());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}else{
					Toast.makeText(LevelLightActivity.this, getString(R.string.device_not_online),Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.decrease_progress: {
				// Stops at 0: from level 3 a tap gives 2 and sends 20 to the device.
				if(level>0) {
					if(deviceInfo!=null) {
						level = level - 1;
						DeviceInfo deviceInfo = devices.get(this.deviceInfo.getSerialNumber());
						setDeviceLevel(deviceInfo, 10*level);
						setBrightnessFilter(level *10);
						setSeekProgress(level);
						setArcDegree(level);
					}
				}
				break;
			}
			case R.id.increase_progress: {
				// Stops at 10, which sends 100, the top of the device scale.
				if(level<10) {
					if(deviceInfo!=null) {
						level = level + 1;
						DeviceInfo deviceInfo = devices.get(this.deviceInfo.getSerialNumber());
						setDeviceLevel(deviceInfo, 10*level);
						setBrightnessFilter(level * 10);
						setSeekProgress(level);
						setArcDegree(level);
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// restore the device type codes according to the device that was shown, if any
		if (deviceInfo != null) {
			if (deviceInfo.getDevType().equals("100701")) {
				AppState.deviceType = "100601";
				AppState.secondDeviceType = "100701";
			} else {
				AppState.deviceType = "100501";
				AppState.secondDeviceType = null;
			}
		}
		super.onDestroy();
	}
}
