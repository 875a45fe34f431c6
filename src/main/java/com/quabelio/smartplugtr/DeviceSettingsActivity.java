/*
 * Shows one device's details and settings and opens the screens and dialogs that act on it.
 * initContent looks the device up in the shared devices map by the serial in the intent's bundle,
 * then binds views. onStart fills in the texts and queues the firmware version task. handleMessage
 * handles message codes 9, 1001 and 1013, and writes the firmware version it receives back into
 * the shared DeviceInfo. Background work runs in submit order on one executor, which onDestroy
 * shuts down.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.view.SwitchButton;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import digimagus.quabelio.acplug.R;

public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout editNameLayout, scheduleLayout, costLayout, exportLayout, timerLayout, notificationLayout, clearLayout,
            gatewayLayout;
    private RelativeLayout updateTipsLayout, resetFactoryLayout;
    private ImageView back;
    private TextView deviceNameText, nameText, serialText, typeText;
    private TextView firmwareVersionText;
    RelativeLayout kickoutLayout;
    SwitchButton gatewaySwitch;
    private Bundle bundle;
    /**
     * The object held in devices under the bundle's serial. updateAvailable, upgrading and
     * swVersion are changed on it directly, not on a copy made here.
     */
    DeviceInfo deviceInfo;
    /**
     * Keeps at least two and at most six decimals: 12.5 gives "12.50" and 1.2345678 gives
     * "1.234568".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00####");
    private TextView powerText;
    /**
     * A single thread runs tasks one at a time in submit order, so the version, reset and unclaim
     * tasks never overlap.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    private TextView connectingText;
    private View upgradeTipsView;
    /**
     * One instance is reused: onStart queues it, and case 1001 queues it again once the version is
     * known.
     */
    Runnable firmwareVersionTask = new FirmwareVersionTask(DeviceSettingsActivity.this);
    private ImageView iconImage;

    /**
     * Checks only the first character, so "{abc" counts as an object and then fails in JSONObject.
     * Leading whitespace counts as an error, and a null message object turned into "null" by
     * String.valueOf also counts as an error.
     */
    private JSON_TYPE parseJsonType(String jsonData) {
        JSON_TYPE mJsonType = null;
        if (TextUtils.isEmpty(jsonData)) {
            mJsonType = JSON_TYPE.JSON_TYPE_ERROR;
        } else {
            // Never empty at this point, because the isEmpty branch has already caught null and
            // "".
            final char[] strChar = jsonData.substring(0, 1).toCharArray();
            final char firstChar = strChar[0];
            if (firstChar == '{') {
                mJsonType = JSON_TYPE.JSON_TYPE_OBJECT;
            } else if (firstChar == '[') {
                mJsonType = JSON_TYPE.JSON_TYPE_ARRAY;
            } else {
                mJsonType = JSON_TYPE.JSON_TYPE_ERROR;
            }
        }
        return mJsonType;
    }

    private void initViews() {
        editNameLayout = (RelativeLayout) findViewById(R.id.edit_name);
        scheduleLayout = (RelativeLayout) findViewById(R.id.schedule);
        costLayout = (RelativeLayout) findViewById(R.id.cost);
        exportLayout = (RelativeLayout) findViewById(R.id.export);
        timerLayout = (RelativeLayout) findViewById(R.id.timer);
        notificationLayout = (RelativeLayout) findViewById(R.id.notification);
        clearLayout = (RelativeLayout) findViewById(R.id.clear);

        serialText = (TextView) findViewById(R.id.serial);
        typeText = (TextView) findViewById(R.id.type);
        gatewayLayout = (RelativeLayout) findViewById(R.id.gateway);
        kickoutLayout = (RelativeLayout) findViewById(R.id.kickout);
        resetFactoryLayout = (RelativeLayout) findViewById(R.id.reset_factory);
        updateTipsLayout = (RelativeLayout) findViewById(R.id.updateTips);
        gatewaySwitch = (SwitchButton) findViewById(R.id.gateway_btn);
        connectingText = (TextView) findViewById(R.id.connecting);
        back = (ImageView) findViewById(R.id.back);
        iconImage = (ImageView) findViewById(R.id.icon_plug);

        deviceNameText = (TextView) findViewById(R.id.deviceName);
        nameText = (TextView) findViewById(R.id.name);
        firmwareVersionText = (TextView) findViewById(R.id.firmware_version);
        powerText = (TextView) findViewById(R.id.power);
        upgradeTipsView = findViewById(R.id.tipsUpgrade);
        back.setOnClickListener(this);

        editNameLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        costLayout.setOnClickListener(this);
        exportLayout.setOnClickListener(this);
        timerLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        updateTipsLayout.setOnClickListener(this);
        resetFactoryLayout.setOnClickListener(this);
        kickoutLayout.setOnClickListener(this);
        // The switch starts from deviceInfo.visible, and touches rather than clicks go to
        // DeviceSettingsToggleListener.
        gatewaySwitch.setChecked(deviceInfo.visible);
        gatewaySwitch.setOnTouchListener(new DeviceSettingsToggleListener(this));
        // With a null type code, the gateway and kickout rows keep their visibility from the
        // layout; only "100204" shows them.
        if (null != deviceInfo.getDevType()) {
            if (deviceInfo.getDevType().equals("100204")) {
                gatewayLayout.setVisibility(View.VISIBLE);
                kickoutLayout.setVisibility(View.VISIBLE);
            } else {
                gatewayLayout.setVisibility(View.GONE);
                kickoutLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only ever hides the export, cost and notification rows and never shows them again, so
     * calling it on each onStart repeats the same result. A type code not listed here leaves the
     * layout's icon.
     */
    private void updateDeviceIcon() {
        if (null != deviceInfo.getDevType()) {
            if (deviceInfo.getDevType().equals("100401")) {//Bulb
                exportLayout.setVisibility(View.GONE);
                costLayout.setVisibility(View.GONE);
                notificationLayout.setVisibility(View.GONE);
                iconImage.setImageResource(R.mipmap.wifi_bulb);
            } else if (deviceInfo.getDevType().equals("100301")) {//Socket
                iconImage.setImageResource(R.mipmap.icon_plug);
            } else if (deviceInfo.getDevType().equals("100601") || deviceInfo.getDevType().equals("100701")) {//Lamp holder
                iconImage.setImageResource(R.mipmap.wifi_levellamp);
                exportLayout.setVisibility(View.GONE);
                costLayout.setVisibility(View.GONE);
                notificationLayout.setVisibility(View.GONE);
            } else if (deviceInfo.getDevType().equals("100501")) {//Switch
                iconImage.setImageResource(R.mipmap.wifi_lamp);
                exportLayout.setVisibility(View.GONE);
                costLayout.setVisibility(View.GONE);
                notificationLayout.setVisibility(View.GONE);
            } else if (deviceInfo.getDevType().equals("100202") || deviceInfo.getDevType().equals("100402") || deviceInfo.getDevType().equals("100203")|| deviceInfo.getDevType().equals("100204")) {//Bulb
                iconImage.setImageResource(R.mipmap.wifi_bulb_ct);
                exportLayout.setVisibility(View.GONE);
                costLayout.setVisibility(View.GONE);
                notificationLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This and unclaimAllPhones queue on the shared single-thread executor, so each runs after any
     * task already waiting there.
     */
    final void queryMyPhones() {
        executor.execute(new MyPhonesQueryTask(DeviceSettingsActivity.this));
    }

    final void unclaimAllPhones() {
        executor.execute(new UnclaimAllPhonesTask(DeviceSettingsActivity.this));
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_devicesettings);
        // The intent must carry a bundle whose "serial" is a key of devices, since initViews
        // dereferences deviceInfo straight away. The field is kept so the schedule screen gets the
        // same bundle.
        bundle = getIntent().getBundleExtra("bundle");
        deviceInfo = devices.get(bundle.getString("serial"));
        initViews();
    }

    @Override
    protected void handleMessage(Message msg) {
        try {
            // Every message goes through here, including 1013, whose non-JSON object is just
            // logged before the check at the end.
            if (JSON_TYPE.JSON_TYPE_ERROR == parseJsonType(String.valueOf(msg.obj))) {
                Log.e("DeviceSettingsActivity", "udp: " + msg.obj);
            } else {
                JSONObject j = new JSONObject(String.valueOf(msg.obj));
                switch (msg.what) {
                    case 9:
                        if (null != deviceInfo.swVersion) {
                            // Case 9 compares the cloud's "fwVersion" with the device's version; a
                            // different one is offered as an update. Nothing changes when swVersion is
                            // still null (case 1001 asks again once it is known).
                            if (j.optString("fwVersion").equals(deviceInfo.swVersion)) {
                                Log.e("DeviceSettingsActivity", "已经是最新版本........");
                                //已经是最新版本
                            } else {
                                Log.e("DeviceSettingsActivity", "设备有版本更新........");
                                // 设备有版本更新---
                                deviceInfo.updateAvailable = true;
                                upgradeTipsView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 1001: {
                        // A 1001 message may come wrapped. For
                        // {"topic":…,"data":{"payload":{"swversion":"1.2"}}}, the content under
                        // "data" is used, so the text becomes "1.2".
                        if (j.has("topic")) {
                            j = j.getJSONObject("data");
                        }
                        JSONObject p = j.getJSONObject("payload");
                        String firmware = p.getString("swversion");
                        firmwareVersionText.setText(firmware);
                        // Stored through the map, so the version check queued next and later
                        // visits to this screen see the known version.
                        devices.get(deviceInfo.getSerialNumber()).swVersion = firmware;
                        executor.execute(firmwareVersionTask);
                        break;
                    }
                    default:
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Handled outside the try and the JSON check, because its object is compared as plain text
        // with this device's serial. Toasts for other devices' serials are not shown.
        if (msg.what == 1013) {
            if (String.valueOf(msg.obj).equals(deviceInfo.getSerialNumber())) {
                Toast.makeText(DeviceSettingsActivity.this, getString(R.string.restore_factory_success), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit_name: {
                Intent intent = new Intent(this, EditNameActivity.class);
                // Shadows the field; the new bundle carries the edit type, code, label and serial
                // for EditNameActivity.
                Bundle bundle = new Bundle();
                intent.putExtra("bundle", bundle);
                bundle.putString("editType", "editDevice");
                bundle.putInt("id", deviceInfo.getCode());
                bundle.putString("name", deviceInfo.getLabel());
                bundle.putString("serial", deviceInfo.getSerialNumber());
                startActivity(intent);
            }
            break;
            case R.id.updateTips:
                // upgrading is set before the screen opens, so another tap while it is true opens
                // no second UpgradeActivity.
                if (deviceInfo.updateAvailable && !deviceInfo.upgrading) {
                    deviceInfo.upgrading = true;
                    Intent intent = new Intent(this, UpgradeActivity.class);
                    intent.putExtra("deviceinfo", deviceInfo);
                    startActivity(intent);
                }
                break;
            case R.id.schedule:
                if (null != deviceInfo && deviceInfo.online) {
                    Intent intent = new Intent(this, ScheduleActivity.class);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.device_not_online), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.timer:
                if (null != deviceInfo && deviceInfo.online) {
                    Intent intent = new Intent(this, TimerActivity.class);
                    intent.putExtra("serial", deviceInfo.getSerialNumber());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.device_not_online), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.notification:
                if (null != deviceInfo && deviceInfo.online) {
                    Intent intent = new Intent(this, NotificationActivity.class);
                    intent.putExtra("mPhoneInfo", database.getPhoneInfo());
                    intent.putExtra("serial", deviceInfo.getSerialNumber());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.device_not_online), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.export: {
                Intent intent = new Intent(this, ExportActivity.class);
                intent.putExtra("mPhoneInfo", database.getPhoneInfo());
                intent.putExtra("serial", deviceInfo.getSerialNumber());
                // Passes the RSSI of the phone's current Wi-Fi connection, read through wifiAdmin.
                intent.putExtra("signal", wifiAdmin.getConnectionInfo().getRssi());
                startActivity(intent);
            }
            break;
            case R.id.cost: {
                Intent intent = new Intent(this, CostActivity.class);
                intent.putExtra("serial", deviceInfo.getSerialNumber());
                startActivity(intent);
            }
            break;
            case R.id.clear:
                // Declining does nothing; only yes reaches DeviceSettingsResetListener.
                createDialog(null, getString(R.string.Clear)).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DeviceSettingsResetListener(this)).create().show();
                break;
            case R.id.kickout:
                // Reached only for type "100204", the only type for which initViews shows the
                // kickout row.
                createDialog(getString(R.string.tip), getString(R.string.kickout_ble)).setPositiveButton(R.string.yes, new
                        DeviceSettingsKickoutListener(this)).setNegativeButton(R.string.no, null).create().show();
                break;
            case R.id.reset_factory:
                // The upload task is queued only when yes is chosen (DeviceSettingsDeleteListener).
                createDialog(getString(R.string.tip), getString(R.string.kick_out_tips)).setPositiveButton(R.string.yes, new DeviceSettingsDeleteListener(this)).setNegativeButton(R.string.no, null).create().show();
                break;
            case R.id.reset: {
                Intent intent = new Intent(this, ResetActivity.class);
                intent.putExtra("serial", deviceInfo.getSerialNumber());
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the version is unknown, command 3 is sent and the version text is left unset; case
        // 1001 fills it when a reply arrives.
        if (deviceInfo.swVersion == null) {
            sendCommand(deviceInfo, 3);
        } else {
            firmwareVersionText.setText(deviceInfo.swVersion);
        }
        deviceNameText.setText(deviceInfo.getLabel());
        serialText.setText(deviceInfo.getSerialNumber());

        // Falls back to the serial when the label is null, while deviceNameText above gets the
        // label as it is.
        nameText.setText(deviceInfo.getLabel() == null ? deviceInfo.getSerialNumber() : deviceInfo.getLabel());
        // A null extraInfo becomes "". With power 12.5, the format receives "" and "12.50".
        powerText.setText(getString(R.string.power_s,
                (deviceInfo.extraInfo == null ? "" : deviceInfo.extraInfo),
                decimalFormat.format(deviceInfo.power)));
        connectingText.setText(getString(deviceInfo.online ? R.string.connected : R.string.disconnected));
        // Queued on every start. Case 9 ignores any answer while swVersion is still null.
        executor.execute(firmwareVersionTask);
        if (null != deviceInfo.getDevType()) {
            if (deviceInfo.getDevType().equals("100301")) {
                typeText.setText(getString(R.string.socket));

            } else if (deviceInfo.getDevType().equals("100401") || deviceInfo.getDevType().equals("100202") ||
                    deviceInfo.getDevType().equals("100402") || deviceInfo.getDevType().equals("100203")|| deviceInfo.getDevType().equals("100204")) {
                typeText.setText(getString(R.string.lights));
            } else if (deviceInfo.getDevType().equals("100601") || deviceInfo.getDevType().equals("100701")) {
                typeText.setText(getString(R.string.lampHolder));
            } else if (deviceInfo.getDevType().equals("100501")) {
                typeText.setText(getString(R.string.aswitch));
            }
            // Runs only with a non-null type code, after the type text is set. Codes not matched
            // above leave typeText unchanged.
            updateDeviceIcon();
        }
    }

    @Override
    protected void onDestroy() {
        // Tasks already queued still run; the thread ends after them.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Json类型
     */
    public enum JSON_TYPE {
        /**
         * Only ERROR skips parsing. ARRAY still goes to new JSONObject, which throws for text
         * starting with "[", and that is caught in handleMessage.
         */
        JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
    }

}
