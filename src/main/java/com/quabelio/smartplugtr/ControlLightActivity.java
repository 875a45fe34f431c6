/*
 * Screen that controls a colour lamp. It reads a DeviceInfo from the launching intent and derives
 * the power state, the mode, a brightness percent and a colour from it, then restores the circle
 * cursors saved for the device's serial. In RGB mode the picked colour and the brightness percent
 * are converted to the device's 0–255 scale and sent through applyLight. In colour-temperature
 * mode the cursor's horizontal third picks a warm, neutral or cool triple instead. refreshLight
 * re-sends the current state after each brightness step, and onDestroy saves both cursor positions
 * per serial.
 */
package com.quabelio.smartplugtr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.smartplugtr.util.PrefsHelper;
import com.quabelio.view.ColorChangeListener;
import com.quabelio.view.DialogBuilder;
import com.quabelio.view.HSVCircleView;
import com.quabelio.view.SwitchButton;

import digimagus.quabelio.acplug.R;

public class ControlLightActivity extends BaseActivity implements View.OnClickListener, ColorChangeListener {

    /**
     * Current RGB colour, each channel 0–255. It starts white and is replaced from the device in
     * setupActivity and by each circle pick in RGB mode.
     */
    int[] rgbColor = new int[] { 255, 255, 255 };
    /**
     * Fixed channel triples sent in colour-temperature mode for the left, middle and right thirds
     * of the circle, scaled by the brightness percent before sending.
     */
    int[] warmColor = new int[] { 200, 200, 0 };
    int[] coolColor = new int[] { 0, 0, 200 };
    int[] neutralColor = new int[] { 0, 0, 0 };

    /**
     * Top of the device's brightness and channel scale, used to convert between percent and device
     * level.
     */
    private int maxLevel = 255;
    /**
     * Brightness as a percent; adjustBrightness keeps it within 0–100.
     */
    int brightness = 0;
    /**
     * Cursor positions on the circle for each mode; 0,0 for both means no position was saved.
     */
    Point rgbPoint = new Point();
    Point ctPoint = new Point();
    Handler uiHandler = new Handler();
    public boolean rgbMode;
    public boolean powerOff;

    @Override
    void setupActivity(Bundle savedInstanceState) {
        deviceInfo = (DeviceInfo) getIntent().getBundleExtra("bundle").getSerializable("deviceInfo");
        if (deviceInfo != null) {
            // State 1 marks the lamp as off, so initViews shows the power switch unchecked.
            if (deviceInfo.state == 1) {
                this.powerOff = true;
            } else {
                this.powerOff = false;
            }
            // A non-zero mode selects colour-temperature mode. Both branches derive brightness
            // the same way.
            if (deviceInfo.getMode() != 0) {
                this.rgbMode = false;
                // Rounded, so the percent sent comes back: 50 was sent as 127, and 127 * 100 / 255
                // = 49.8 gives 50.
                brightness = Math.round(deviceInfo.getBri() * 100f / maxLevel); // Retrieve
                // brightness
            } else {
                this.rgbMode = true;
                brightness = Math.round(deviceInfo.getBri() * 100f / maxLevel);
            }
            // Retrieve rgbColor
            rgbColor[0] = (int) (deviceInfo.getRed() * 255 / maxLevel);
            rgbColor[1] = (int) (deviceInfo.getGreen() * 255 / maxLevel);
            rgbColor[2] = (int) (deviceInfo.getBlue() * 255 / maxLevel);
            String deviceSerial = deviceInfo.getSerialNumber();
            // Saved cursors are keyed by the serial followed by RGBX, RGBY, CTX or CTY. Without a
            // serial both points stay at 0,0 and initViews falls back to the device colour.
            if (!TextUtils.isEmpty(deviceSerial)) {
                int rgbX = PrefsHelper.getInt(this, deviceSerial + "RGBX", 0);
                int rgbY = PrefsHelper.getInt(this, deviceSerial + "RGBY", 0);
                int ctX = PrefsHelper.getInt(this, deviceSerial + "CTX", 0);
                int ctY = PrefsHelper.getInt(this, deviceSerial + "CTY", 0);
                rgbPoint.set(rgbX, rgbY);
                ctPoint.set(ctX, ctY);
            }
        }
    }

    TextView progressText;
    HSVCircleView hsvCircle;

    /**
     * Binds views and listeners and shows the values that setupActivity derived, so brightness,
     * rgbMode, rgbColor and both points must be set before this runs.
     */
    private void initViews() {
        // Set schedule listener
        scheduleButton = (Button) findViewById(R.id.schedule_btn);
        scheduleButton.setOnClickListener(this);

        powerSwitch = (SwitchButton) findViewById(R.id.switchof);
        bgSwitch = (SwitchButton) findViewById(R.id.switchbg);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        brightSeekBar = (SeekBar) findViewById(R.id.brightChange);
        brightSeekBar.setProgress(brightness);

        // Set the power on switch
        powerSwitch.setChecked(!this.powerOff);
        powerSwitch.setCheckStateListener(new ControlLightSwitchListener(this));

        // Set the color circle

        hsvCircle = (HSVCircleView) findViewById(R.id.hsvcircle);
        hsvCircle.setOnColorChangeListener(this);
        hsvCircle.setHsvCircle(rgbMode);
        // All four coordinates at 0 means no cursor was saved, so the circle places itself from
        // the device colour; otherwise the cursor for the current mode is restored.
        if (ctPoint.x == 0 && ctPoint.y == 0 && rgbPoint.x == 0 && rgbPoint.y == 0) {
            hsvCircle.setDefaultRGB(rgbColor[0], rgbColor[1], rgbColor[2], this.rgbMode);
        } else {
            if (rgbMode) {
                hsvCircle.setCursor(rgbPoint.x, rgbPoint.y);
            } else {
                hsvCircle.setCursor(ctPoint.x, ctPoint.y);
            }
        }
        // Checked means colour-temperature mode. refreshLight and onColorChanged branch on this
        // switch, not on the rgbMode field.
        bgSwitch.setChecked(!rgbMode);
        // Set mode switch
        bgSwitch.setCheckStateListener(new ControlLightModeListener(this));

        // Set brightness adjust bar
        brightSeekBar.setOnSeekBarChangeListener(new ControlLightSeekBarListener(this));

        lampBackground = (ImageView) findViewById(R.id.colorlamp_bg);

        // In colour-temperature mode the preview starts white; in RGB mode it shows the device
        // colour.
        if (bgSwitch.isChecked()) {
            lampBackground.setBackgroundColor(CTTMINCOLOR);
        } else {
            lampBackground.setBackgroundColor(Color.rgb(rgbColor[0], rgbColor[1], rgbColor[2]));
        }

        increaseText = (TextView) findViewById(R.id.increase_progress);
        decreaseText = (TextView) findViewById(R.id.decrease_progress);
        increaseText.setOnClickListener(this);
        decreaseText.setOnClickListener(this);
        // Set the progress text
        progressText = (TextView) findViewById(R.id.progress_text);
        progressText.setText(getString(R.string.rgb_progress_text, String.valueOf(brightness)));
    }

    @Override
    protected void handleMessage(Message message) {

    }

    /**
     * The integer product and division run before widening to float; with maxLevel 255 the input
     * comes back unchanged, e.g. 255 * 200 / 255 = 200.
     */
    private float convertToRgbLevel(int percentage) {
        return maxLevel * percentage / 255;
    }

    /**
     * Converts a percent to a device level, truncated by integer division before widening: 50
     * gives 255 * 50 / 100 = 127, and 100 gives 255.
     */
    float convertToBrightLevel(int brightnessPercent) {
        return maxLevel * brightnessPercent / 100;
    }

    /**
     * Returns a new array and leaves the input untouched. Each channel is truncated after scaling,
     * e.g. 200 at 50 percent gives (int) (200 * 0.5) = 100, and 255 at 33 percent gives 84.
     */
    int[] scalePercent(int[] rgb, int targetPercent) {
        int[] dim = new int[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            dim[i] = (int) (convertToRgbLevel(rgb[i]) * (targetPercent / 100f));
        }
        return dim;
    }

    /**
     * Preview for colour-temperature mode: each channel is scaled by the brightness percent, and
     * the view's alpha is also set to that percent.
     */
    void applyLampColor(int argb) {
        int r = (int) scalePercent(Color.red(argb));
        int g = (int) scalePercent(Color.green(argb));
        int b = (int) scalePercent(Color.blue(argb));
        int color = Color.rgb(r, g, b);
        lampBackground.setBackgroundColor(color);
        lampBackground.setAlpha((float) (brightness / 100.0));
    }

    /**
     * Integer division truncates: at brightness 50 a channel of 255 gives 50 * 255 / 100 = 127.
     */
    private float scalePercent(int percentage) {
        return brightness * percentage / 100;
    }

    /**
     * Clamps to 0–100, so a step past either end changes nothing (e.g. 100 + 1 stays 100). It then
     * re-sends the light and updates the label.
     */
    private void adjustBrightness(int offset) {
        brightness += offset;
        if (brightness > 100) {
            brightness = 100;
        } else if (brightness < 0) {
            brightness = 0;
        }
        refreshLight();
        progressText.setText(getString(R.string.rgb_progress_text, String.valueOf(brightness)));
    }

    /* package */
    final void refreshLight() {
        if (!bgSwitch.isChecked()) {
            applyLight(scalePercent(rgbColor, brightness), convertToBrightLevel(brightness), true);
            showRgbPreview();
        } else {
            // Thirds are measured from the circle's left edge against getCanvasMin. With left 0
            // and canvasMin 300, x up to 100 is warm, up to 200 is neutral, and anything beyond is
            // cool.
            if (ctPoint.x - hsvCircle.getLeft() <= hsvCircle.getCanvasMin() / 3) {
                applyLight(scalePercent(warmColor, brightness), convertToBrightLevel(brightness), false);
                applyLampColor(WARMCOLOR);
            } else if (ctPoint.x - hsvCircle.getLeft() <= 2 * hsvCircle.getCanvasMin() / 3) {
                applyLight(scalePercent(neutralColor, brightness), convertToBrightLevel(brightness), false);
                applyLampColor(NEUTRALCOLOR);
            } else {
                applyLight(scalePercent(coolColor, brightness), convertToBrightLevel(brightness), false);
                applyLampColor(CTTMAXCOLOR);
            }
        }
        brightSeekBar.setProgress(brightness);
    }

    final void showRgbPreview() {
        lampBackground.setBackgroundColor(Color.rgb(rgbColor[0], rgbColor[1], rgbColor[2]));
        lampBackground.setAlpha((float) (brightness / 100.0));
    }

    /**
     * Preview colours for the warm, neutral and cool thirds. CTTMINCOLOR is the preview shown when
     * the screen opens in colour-temperature mode.
     */
    static final int WARMCOLOR = 0xffffff00;
    static final int NEUTRALCOLOR = 0xFFFFFFFF;
    static final int CTTMAXCOLOR = 0xFFB5EDFF;
    private static final int CTTMINCOLOR = 0xFFFFFFFF;

    @Override
    public void onColorChanged(int red, int green, int blue, float x, float y, int action) {
        // Called by the circle when its cursor changes. In colour-temperature mode the triple is
        // scaled by the seek bar's progress, while the level comes from the brightness field.
        if (bgSwitch.isChecked()) {
            // Stores the cursor so refreshLight can find its third later and onDestroy can save
            // it.
            ctPoint.set((int) x, (int) y);
            if (x - hsvCircle.getLeft() <= hsvCircle.getCanvasMin() / 3) {
                applyLight(scalePercent(warmColor, brightSeekBar.getProgress()), convertToBrightLevel(brightness), false);
            } else if (x - hsvCircle.getLeft() <= 2 * hsvCircle.getCanvasMin() / 3) {
                applyLight(scalePercent(neutralColor, brightSeekBar.getProgress()), convertToBrightLevel(brightness), false);
            } else {
                applyLight(scalePercent(coolColor, brightSeekBar.getProgress()), convertToBrightLevel(brightness), false);
            }
        } else {
            // In RGB mode the picked colour replaces rgbColor, so later refreshes and the preview
            // reuse it; both the scaling and the level come from the seek bar's progress.
            rgbPoint.set((int) x, (int) y);
            rgbColor[0] = red;
            rgbColor[1] = green;
            rgbColor[2] = blue;
            applyLight(scalePercent(rgbColor, brightSeekBar.getProgress()), convertToBrightLevel(brightSeekBar.getProgress()), true);
            showRgbPreview();
        }
    }

    private Button scheduleButton;
    public ProgressDialog progressDialog = null;

    private DeviceInfo deviceInfo;
    private DialogBuilder loader = null;

    private TextView increaseText;
    private TextView decreaseText;
    ImageView lampBackground;
    private SwitchButton powerSwitch;
    SwitchButton bgSwitch;
    private ImageView backButton;
    SeekBar brightSeekBar;

    /**
     * Sends the color and brightness to the device.
     */
    public void applyLight(int[] color, float bri, boolean rgb) {
        // Passes false for both trailing flags of sendLightCommand; applyLightForced passes true
        // and its own extra flag instead.
        sendLightCommand(deviceInfo, color, bri, rgb, false, false);
    }

    public void applyLightForced(int[] color, float bri, boolean rgb, boolean extra) {
        sendLightCommand(deviceInfo, color, bri, rgb, true, extra);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controlight);

        initViews();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        hsvCircle.recycleBitmap();
        // Restore the shared command codes
        AppState.deviceType = "100401";
        AppState.secondDeviceType = "100202";
        AppState.thirdDeviceType = "100402";
        AppState.fourthDeviceType = "100203";
        AppState.fifthDeviceType = "100204";
        // Saves both cursor positions under the serial-keyed names that setupActivity reads, so
        // reopening the screen for the same device restores them.
        if (deviceInfo != null) {
            String deviceSerial = deviceInfo.getSerialNumber();
            if (!TextUtils.isEmpty(deviceSerial)) {
                PrefsHelper.putInt(this, deviceSerial + "RGBX", rgbPoint.x);
                PrefsHelper.putInt(this, deviceSerial + "RGBY", rgbPoint.y);
                PrefsHelper.putInt(this, deviceSerial + "CTX", ctPoint.x);
                PrefsHelper.putInt(this, deviceSerial + "CTY", ctPoint.y);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View btn) {
        switch (btn.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.schedule_btn:
                // Opens the schedule screen only for a known device that is online, passing its
                // serial under "serial" inside a "bundle" extra; otherwise a short toast is shown.
                if (null != deviceInfo && deviceInfo.online) {
                    Intent intent = new Intent(this, ScheduleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("serial", deviceInfo.getSerialNumber());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(this,
                            getString(R.string.device_not_online),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // The two text buttons step the brightness by one percent.
            case R.id.decrease_progress:
                adjustBrightness(-1);
                break;
            case R.id.increase_progress:
                adjustBrightness(1);
                break;
            default:
                break;

        }
    }

}
