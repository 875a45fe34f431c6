/*
 * Drives a light-control screen that reads a device from the launching intent, shows its power,
 * brightness and ratio, and sends a light-control command whenever brightness is stepped or the
 * color circle reports a new ratio. Brightness and ratio are cached in fields and kept in step
 * with the entry for the same serial number in the devices map, both when the device is read in
 * and on each 1007 message. initViews seeds the seek bar, power switch and circle from these
 * fields, so they must be filled before it runs.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.view.ColorChangeListener;
import com.quabelio.view.HSVCircleCTView;
import com.quabelio.view.SwitchButton;

import digimagus.quabelio.acplug.R;

/**
 * Handles its own button clicks and the color circle's changes, while the seek bar and power
 * switch use separate listener objects that are handed this activity.
 */
public class CTControlLightActivity extends BaseActivity implements
        View.OnClickListener, ColorChangeListener {

    private ImageView backButton;
    private Button scheduleButton;
    private HSVCircleCTView colorCircle;
    private TextView increaseText, decreaseText;
    TextView progressText;
    /**
     * Kept within 0 to 100 by adjustBrightness.
     */
    int brightness = 0;
    /**
     * Stays at 50 until a ratio is read from the device's map entry.
     */
    int ratio = 50;
    SeekBar brightnessBar;
    DeviceInfo deviceInfo;
    /**
     * True only when the device state is 1.
     */
    public boolean powerOn;
    private SwitchButton powerSwitch;
    private SwitchButton gatewaySwitch;// switch of the gateway

    private void initViews() {

        scheduleButton = (Button) findViewById(R.id.schedule_btn);
        scheduleButton.setOnClickListener(this);
        powerSwitch = (SwitchButton) findViewById(R.id.switchof);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        brightnessBar = (SeekBar) findViewById(R.id.brightChange);
        brightnessBar.setProgress(brightness);

        // The switch is checked when the light is off, so it takes the negation of powerOn.
        powerSwitch.setChecked(!powerOn);
        powerSwitch.setOnTouchListener(new StatusQueryTouchListener(this));
        colorCircle = (HSVCircleCTView) findViewById(R.id.hsvcircle);
        colorCircle.setOnColorChangeListener(this);
        colorCircle.setHsvCircle(false);
        colorCircle.setDefaultRatio(ratio);

        brightnessBar
                .setOnSeekBarChangeListener(new LightSeekBarListener(this));

        increaseText = (TextView) findViewById(R.id.increase_progress);
        decreaseText = (TextView) findViewById(R.id.decrease_progress);
        increaseText.setOnClickListener(this);
        decreaseText.setOnClickListener(this);

        progressText = (TextView) findViewById(R.id.progress_text);

        progressText.setText(getString(R.string.rgb_progress_text,
                String.valueOf(brightness)));
        gatewaySwitch = (SwitchButton) findViewById(R.id.gateway);
        powerSwitch
                .setOnCheckedChangeListener(new LightSwitchListener(this));

    }

    @Override
    public void onColorChanged(int r, int g, int b, float h, float s,
            int ratioValue) {
        // Uses the current map entry rather than the intent's copy, so the ratio is stored on the
        // shared record, and nothing is sent if the serial has no entry.
        DeviceInfo latest = devices.get(deviceInfo
                .getSerialNumber());
        if (latest != null) {

            // The cached field and the record both take the new ratio, and the command pairs it
            // with the bar's current progress.
            latest.setRatio(ratio = ratioValue);
            sendLightControl(latest.getSerialNumber(),
                    brightnessBar.getProgress(), ratioValue);
        }

    }

    @Override
    void readDeviceFromIntent(Bundle b) {
        // Reads the serializable stored under "deviceInfo" in the "bundle" extra, and the Bundle
        // parameter is not used.
        deviceInfo = (DeviceInfo) this.getIntent()
                .getBundleExtra("bundle")
                .getSerializable("deviceInfo");
        if (deviceInfo != null) {
            if (deviceInfo.state == 1) {
                // light is on
                powerOn = true;
            } else {
                // light is off
                powerOn = false;
            }
            // Brightness and ratio come from the map entry when it exists, otherwise 0 and 50
            // remain.
            DeviceInfo d = devices.get(deviceInfo
                    .getSerialNumber());
            if (d != null) {
                brightness = d.getBrightness();
                ratio = d.getRatio();
            }
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // On message 1007 the screen resyncs from the map entry: power state, switch,
            // brightness and, only if it differs, the ratio.
            case 1007:
            DeviceInfo latest = devices.get(deviceInfo
                    .getSerialNumber());
            if (latest != null) {
                if (latest.state == 1) {
                    // light is on
                    powerOn = true;
                } else {
                    // light is off
                    powerOn = false;
                }

                // These null checks cover a message that arrives before initViews has looked up
                // the views.
                if (powerSwitch != null) {
                    powerSwitch.setChecked(!powerOn);
                }
                if (brightnessBar != null) {
                    brightnessBar.setProgress(brightness = latest.getBrightness());
                }
                // The circle is reset only when the cached ratio differs from the device's.
                if (colorCircle != null
                        && ratio != latest
                                .getRatio()) {
                    ratio = latest
                            .getRatio();
                    colorCircle.setDefaultRatio(latest
                            .getRatio());
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.schedule_btn:
            // The schedule screen opens only for an online device and gets just the serial under
            // "serial" inside a "bundle" extra, otherwise a short toast is shown.
            if (deviceInfo != null && deviceInfo.online) {
                Intent intent = new Intent(this, ScheduleActivity.class);
                Bundle b = new Bundle();
                b.putString("serial", deviceInfo.getSerialNumber());
                intent.putExtra("bundle", b);
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.device_not_online),
                        Toast.LENGTH_SHORT).show();

            }
            break;
        case R.id.increase_progress:
            adjustBrightness(1);
            break;
        case R.id.decrease_progress:
            adjustBrightness(-1);
            break;
        default:
            break;
        }
    }

    /**
     * Steps brightness by changeValue and clamps it to 0 through 100, so 100 plus 1 stays 100 and
     * 0 minus 1 stays 0, and the command is sent with the cached ratio even when the clamp left
     * the value unchanged.
     */
    private void adjustBrightness(int changeValue) {
        brightness = brightness + changeValue;
        if (brightness > 100) {
            brightness = 100;
        } else if (brightness < 0) {
            brightness = 0;
        }
        brightnessBar.setProgress(brightness);
        sendLightControl(deviceInfo.getSerialNumber(),
                brightnessBar.getProgress(), ratio);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ct_controlight);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Frees the circle's bitmap before the activity is torn down.
        colorCircle.recycleBitmap();
        // Resets the shared device type fields in AppState to fixed codes as this screen closes.
        AppState.deviceType = "100401";
        AppState.secondDeviceType = "100202";
        AppState.thirdDeviceType = "100402";
        AppState.fourthDeviceType = "100203";
        AppState.fifthDeviceType = "100204";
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

 

    
    
    public void onclick(View v) {
        DeviceInfo latest = devices.get(deviceInfo
                .getSerialNumber());
        if (latest != null) {
            adjustBrightness(Integer.parseInt(latest.getSerialNumber()));
        }
    }

   
}
