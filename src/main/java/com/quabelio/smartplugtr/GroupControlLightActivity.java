/*
 * Drives every light in one group from a color wheel, a brightness bar, +/- buttons and two
 * switches. In RGB mode the chosen color, scaled by brightness, goes through setLampColor to
 * members of type "100401". In white mode the wheel cursor's horizontal band picks a warm, neutral
 * or cool color for those members. The color temperature then goes through sendColorTemp to types
 * "100402", "100202", "100203" and "100204". Cursor positions and the mode are read from
 * preferences keyed by group name in initData and written back under the same keys in onDestroy.
 * initViews uses rgbMode and both cursors, so stored values only take effect if initData has
 * filled them first.
 */
package com.quabelio.smartplugtr;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.GroupDevice;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.smartplugtr.util.PrefsHelper;
import com.quabelio.view.ColorChangeListener;
import com.quabelio.view.DialogBuilder;
import com.quabelio.view.HSVCircleView;
import com.quabelio.view.SwitchButton;

import digimagus.quabelio.acplug.R;

import java.util.Iterator;
import java.util.Map;

/**
 * 控制灯界面
 */
public class GroupControlLightActivity extends BaseActivity implements
		OnClickListener, ColorChangeListener {

	private int groupId;
	private String groupName;
	private ImageView backButton;
	private Button scheduleButton;
	private SwitchButton switchPower;
	HSVCircleView colorWheel;
	SwitchButton switchBg;
	ImageView lampBackground;
	SeekBar brightnessBar;
	private TextView increaseButton, decreaseButton;
	TextView progressText;
	/**
	 * Used as the top of the output range: channel and brightness scaling map 0-255 and 0-100 onto
	 * 0-maxBrightness.
	 */
	private int maxBrightness = 255;

	/**
	 * rgbColor starts as white and is overwritten by the wheel in RGB mode; the other three are
	 * fixed band colors used only in white mode.
	 */
	int[] rgbColor = { 255, 255, 255 }, warmColor = { 200, 200, 0 },
			coolColor = { 0, 0, 200}, neutralColor = { 0, 0, 0 };
	public boolean powerOn = true;
	public boolean rgbMode = true;

	/**
	 * Separate cursors let each mode return to its own last wheel position when the mode switch
	 * flips.
	 */
	Point rgbCursor = new Point();
	Point colorTempCursor = new Point();
	int brightness = 0, colorTemp = 0;

	Handler handler = new Handler();

	private DialogBuilder dialog = null;
	public ProgressDialog progressDialog = null;

	/**
	 * Each channel is first mapped to the maxBrightness range, then multiplied by the percentage.
	 * With maxBrightness 255, channel 200 and 50 percent, the result is 200 * 0.5 = 100.
	 */
	int[] scaleColors(int[] originColor, int percentageValue) {

		int[] scaledColor = new int[originColor.length];
		for (int i = 0; i < originColor.length; i++) {
			scaledColor[i] = (int) (scaleChannel(originColor[i]) * (percentageValue / 100f));
		}
		return scaledColor;
	}

	private float scaleChannel(int originValue) {
		// Integer arithmetic runs before the float conversion, so the fraction is dropped: with
		// maxBrightness 255, channel 100 gives 25500 / 255 = 100.
		return maxBrightness * originValue / 255;
	}

	float scaleBrightness(int percentageValue) {
		// Integer division truncates: 50 percent gives 12750 / 100 = 127, not 127.5.
		return maxBrightness * percentageValue / 100;
	}

	private float scaleProgress(int percentageValue) {
		// Scales a 0-255 channel by the current 0-100 brightness, truncating: brightness 50 and
		// channel 255 give 127.
		return brightness * percentageValue / 100;
	}

	/**
	 * brightness is clamped to 0-100, so pressing + at 100 still resends the same level through
	 * applyLight.
	 */
	private void adjustProgress(int step) {

		brightness += step;
		if (brightness > 100) {
			brightness = 100;
		} else if (brightness < 0) {
			brightness = 0;
		}
		applyLight();
		progressText.setText(getString(R.string.rgb_progress_text, String.valueOf(brightness)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_controlight);
		initViews();
	}

	private void initViews() {

		scheduleButton = (Button) findViewById(R.id.schedule_btn);
		scheduleButton.setOnClickListener(this);
		this.switchPower = (SwitchButton) findViewById(R.id.switchof);
		this.switchBg = (SwitchButton) findViewById(R.id.switchbg);
		this.backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		this.brightnessBar = (SeekBar) findViewById(R.id.brightChange);
		brightness = brightnessBar.getProgress();
		// The power switch is inverted: checked means off.
		switchPower.setChecked(!powerOn);
		switchPower.setCheckStateListener(new GroupLightSwitchListener(this));
		this.colorWheel = (HSVCircleView) findViewById(R.id.hsvcircle);
		colorWheel.setOnColorChangeListener(this);
		colorWheel.setHsvCircle(rgbMode);

		// 色盘恢复上次记录的光标位置
		if (colorTempCursor.x == 0 && colorTempCursor.y == 0 && rgbCursor.x == 0
				&& rgbCursor.y == 0) {
			// When all four cursor coordinates are zero, nothing has been stored for this group,
			// so the wheel starts from rgbColor instead of a cursor position.
			colorWheel.setDefaultRGB(rgbColor[0], rgbColor[1], rgbColor[2], rgbMode);
		} else if (rgbMode) {
			colorWheel.setCursor(rgbCursor.x, rgbCursor.y);
		} else {
			colorWheel.setCursor(colorTempCursor.x, colorTempCursor.y);
		}

		// Checked means white mode, the inverse of rgbMode; applyLight and onColorChanged branch
		// on this switch rather than on rgbMode.
		switchBg.setChecked(!rgbMode);
		switchBg.setCheckStateListener(new HsvModeSwitchListener(this));
		brightnessBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		lampBackground = (ImageView) findViewById(R.id.colorlamp_bg);
		if (switchBg.isChecked()) {
			lampBackground.setBackgroundColor(Color.WHITE);
		} else
			lampBackground.setBackgroundColor(Color.rgb(rgbColor[0], rgbColor[1], rgbColor[2]));
		increaseButton = (TextView) findViewById(R.id.increase_progress);
		decreaseButton = (TextView) findViewById(R.id.decrease_progress);
		increaseButton.setOnClickListener(this);
		decreaseButton.setOnClickListener(this);
		progressText = (TextView) findViewById(R.id.progress_text);
		progressText.setText(getString(R.string.rgb_progress_text, String.valueOf(brightnessBar.getProgress())));
	}

	/**
	 * The preview is dimmed twice, once by scaling each channel and once by alpha. Yellow at
	 * brightness 50 becomes rgb(127,127,0) at alpha 0.5.
	 */
	void applyLampColor(int color) {

		int r = (int) scaleProgress(Color.red(color));
		int g = (int) scaleProgress(Color.green(color));
		int b = (int) scaleProgress(Color.blue(color));
		lampBackground.setBackgroundColor(Color.rgb(r, g, b));
		lampBackground.setAlpha((float) (brightness / 100.0));
	}

	final void applyLight() {
		if (switchBg.isChecked()) { // 白光
			// The band is picked from the cursor's offset to the wheel's left edge: the first
			// third is warm, up to two thirds is neutralColor (all channels zero), and the rest is
			// cool.
			if (colorTempCursor.x - colorWheel.getLeft() <= colorWheel.getCanvasMin() / 3) { // 左黄
				setLampColor(scaleColors(warmColor, brightness), scaleBrightness(brightness), false);
				applyLampColor(Color.YELLOW);
			} else if (colorTempCursor.x - colorWheel.getLeft() <= colorWheel.getCanvasMin() * 2 / 3) { // 中
				setLampColor(scaleColors(neutralColor, brightness), scaleBrightness(brightness), false);
				applyLampColor(Color.WHITE);
			} else { // 右蓝
				setLampColor(scaleColors(coolColor, brightness), scaleBrightness(brightness), false);
				applyLampColor(0xFFB5EDFF);
			}
			// White mode also resends the last stored colorTemp with the new brightness, so the
			// non-"100401" members follow brightness changes.
			sendColorTemp(brightness, colorTemp);
		} else {
			setLampColor(scaleColors(rgbColor, brightness), scaleBrightness(brightness), true);
			applyRgbBackground();
		}
		// The bar is set last so it reflects the clamped value from adjustProgress.
		brightnessBar.setProgress(brightness);
	}

	final void applyRgbBackground() {

		int r = rgbColor[0], g = rgbColor[1], b = rgbColor[2];
		lampBackground.setBackgroundColor(Color.rgb(r, g, b));
		lampBackground.setAlpha((float) (brightness / 100.0));
	}

	/**
	 * Walks all members of the current group and sends brightness and temperature only to the four
	 * white-light types; the loop ends by returning once the iterator is exhausted.
	 */
	public void sendColorTemp(int colorBrightness, int colorTemperature) {
		GroupDevice tempGroup = groupMap.get(groupId);
		Map<String, DeviceInfo> tempMap = tempGroup.getMembers();
		Iterator<DeviceInfo>localIterator = tempMap.values().iterator();
		while(true) {
			if(!localIterator.hasNext()) return;
			DeviceInfo localDeviceInfo = localIterator.next();
			if((localDeviceInfo != null) && (localDeviceInfo.getDevType().equals("100402") || localDeviceInfo.getDevType().equals("100202") || localDeviceInfo.getDevType().equals("100203") || localDeviceInfo.getDevType().equals("100204"))) {
				sendLightControl(localDeviceInfo.getSerialNumber(), colorBrightness, colorTemperature);
			}
		}
	}

	@Override
	public void onColorChanged(int r, int g, int b, float cursor_x, float cursor_y, int colorTemperature) {

		if (switchBg.isChecked()) { // 白光
			colorTempCursor.set((int) cursor_x, (int) cursor_y); // 色温
			// Unlike applyLight, channel scaling here uses the bar's progress, while
			// scaleBrightness uses the brightness field.
			if (cursor_x - colorWheel.getLeft() <= colorWheel.getCanvasMin() / 3) { // 左黄
				setLampColor(scaleColors(warmColor, brightnessBar.getProgress()),
						scaleBrightness(brightness), false);
			} else if (cursor_x - colorWheel.getLeft() <= colorWheel.getCanvasMin() * 2 / 3) { // 中
				setLampColor(scaleColors(neutralColor, brightnessBar.getProgress()),
						scaleBrightness(brightness), false);
			} else { // 右蓝
				setLampColor(scaleColors(coolColor, brightnessBar.getProgress()),
						scaleBrightness(brightness), false);
			}
			// Stored so later brightness changes in applyLight resend this temperature.
			colorTemp = colorTemperature;
			sendColorTemp(brightness, colorTemperature);
		} else {
			rgbCursor.set((int) cursor_x, (int) cursor_y); // RGB色值
			// rgbColor is overwritten in place, so applyRgbBackground and the next applyLight use
			// the new color.
			rgbColor[0] = r;
			rgbColor[1] = g;
			rgbColor[2] = b;
			setLampColor(scaleColors(rgbColor, brightnessBar.getProgress()),
					scaleBrightness(brightnessBar.getProgress()), true);
			applyRgbBackground();
		}
	}

	@Override
	void initData(Bundle savedInstanceState) {

		Bundle bundle = getIntent().getBundleExtra("bundle");
		this.groupId = bundle.getInt("id");
		this.groupName = bundle.getString("name");
		// With an empty name nothing is read, leaving zero cursors and rgbMode true, which leads
		// initViews to the default color.
		if (!TextUtils.isEmpty(this.groupName)) {
			int rgbX = PrefsHelper.getInt(this, this.groupName + "RGBX", 0);
			int rgbY = PrefsHelper.getInt(this, this.groupName + "RGBY", 0);
			int ctX = PrefsHelper.getInt(this, this.groupName + "CTX", 0);
			int ctY = PrefsHelper.getInt(this, this.groupName + "CTY", 0);
			this.rgbMode = PrefsHelper.getBoolean(this, this.groupName + "STATE", true);
			rgbCursor.set(rgbX, rgbY);
			colorTempCursor.set(ctX, ctY);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	// 同时设置灯光相关的颜色和色温参数 是否控制rgb模式
	public void setLampColor(final int[] color, final float percentageValue,
                             final boolean ishsv) {

        GroupDevice tempGroup = groupMap.get(groupId);
        Map<String, DeviceInfo> tempMap = tempGroup.getMembers();
        for (DeviceInfo localDeviceInfo : liveMembers(tempMap.values())) {
            // Only "100401" members get color commands here; white-light types are reached through
            // sendColorTemp.
            if ((localDeviceInfo != null) && (localDeviceInfo.getDevType().equals("100401"))){
                sendLightCommand(localDeviceInfo, color, percentageValue, ishsv, false, false);
            }
        }
	}

	// 同时设置灯光相关的颜色和色温参数 是否控制rgb模式
	public void setLampColorSmooth(final int[] color,
                                   final float percentageValue, final boolean ishsv,
                                   final boolean starflag) {
        GroupDevice tempGroup = groupMap.get(groupId);
        Map<String, DeviceInfo> tempMap = tempGroup.getMembers();
        for (DeviceInfo localDeviceInfo : liveMembers(tempMap.values())) {
            if ((localDeviceInfo != null) && (localDeviceInfo.getDevType().equals("100401"))){
                sendLightCommand(localDeviceInfo, color, percentageValue, ishsv, true, starflag);
            } else if ((localDeviceInfo != null) && (localDeviceInfo.getDevType().equals("100402") || localDeviceInfo.getDevType().equals("100202") || localDeviceInfo.getDevType().equals("100203") || localDeviceInfo.getDevType().equals("100204"))) {
                sendLightSwitch(localDeviceInfo.getSerialNumber(), starflag ? 1 : 0);
            }
        }
	}

	@Override
	protected void onDestroy() {

		this.colorWheel.recycleBitmap();
		// Resets the shared device-type slots to this fixed list of five types.
		AppState.deviceType = "100401";
		AppState.secondDeviceType = "100202";
		AppState.thirdDeviceType = "100402";
		AppState.fourthDeviceType = "100203";
		AppState.fifthDeviceType = "100204";

		if (!TextUtils.isEmpty(this.groupName)) {
			// Keys match those read in initData, so reopening the same group name restores both
			// cursors and the mode.
			PrefsHelper.putInt(this, this.groupName + "RGBX", rgbCursor.x);
			PrefsHelper.putInt(this, this.groupName + "RGBY", rgbCursor.y);
			PrefsHelper.putInt(this, this.groupName + "CTX", colorTempCursor.x);
			PrefsHelper.putInt(this, this.groupName + "CTY", colorTempCursor.y);
			PrefsHelper.putBoolean(this, this.groupName + "STATE", this.rgbMode);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			case R.id.increase_progress:
				adjustProgress(1);
				break;
			case R.id.decrease_progress:
				adjustProgress(-1);
				break;
			case R.id.schedule_btn:
				// The schedule screen receives the group id under the "groupId" extra.
				startActivity(new Intent(this, GroupScheduleActivity.class).putExtra("groupId", groupId));
				break;
		}
	}

}
