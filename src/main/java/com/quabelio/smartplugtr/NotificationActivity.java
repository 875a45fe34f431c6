/*
 * Edits a plug's notification thresholds: a consumption limit in kWh, with its cost equivalent,
 * and an overload limit, each with an on/off switch. onCreate reads the device serial from the
 * intent, and onStart looks it up in devices. With a positive price, onStart shows a loading
 * dialog, sends command 6 and arms a 10-second timeout; otherwise it asks about the price in a
 * dialog. A 1010 reply fills the fields and switches, save sends a threshold payload, and a 1004
 * reply with result 0 for this serial closes the screen.
 */
package com.quabelio.smartplugtr;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.smartplugtr.util.JsonUtil;
import com.quabelio.view.DialogBuilder;
import com.quabelio.view.KeyPreImeEditText;
import com.quabelio.view.LoadingDialog;
import com.quabelio.view.SwitchView;

import digimagus.quabelio.acplug.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements
		View.OnClickListener {

	private SwitchView consumptionSwitch, overloadSwitch;

	private TextView saveText;
	private TextView costTip;
	private ImageView backButton;
	private RadioGroup unitGroup;
	private RadioButton kwhRadio, costRadio;
	KeyPreImeEditText kwhInput, costInput;
	private EditText overloadInput;
	private boolean isKwhMode = true;
	private boolean isCostMode = true;
	/**
	 * Null until onStart finds the serial in devices.
	 */
	public DeviceInfo device;
	/**
	 * Created only in onStart's positive-price branch, so it stays null if the price dialog was
	 * shown instead.
	 */
	public LoadingDialog loadingDialog;
	public String serial;
	
	/**
	 * Locale.ROOT fixes the dot as the decimal separator, so Double.parseDouble can read the
	 * formatted consumption back in handleMessage and onClick.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ROOT));
	
	Runnable timeoutRunnable = new NotificationFinishTask(this);

	@Override
	void initialize(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notification);
		backButton = (ImageView) findViewById(R.id.back);
		consumptionSwitch = (SwitchView) findViewById(R.id.consumption_enable);
		overloadSwitch = (SwitchView) findViewById(R.id.overload_enable);
		overloadInput = (EditText) findViewById(R.id.loading_over);
		saveText = (TextView) findViewById(R.id.notificaton_save);
		costTip = (TextView) findViewById(R.id.notification_cost_tip);
		backButton.setOnClickListener(this);
		saveText.setOnClickListener(this);
		unitGroup = (RadioGroup) findViewById(R.id.rg);
		kwhRadio = (RadioButton) findViewById(R.id.rb1);
		costRadio = (RadioButton) findViewById(R.id.rb2);
		unitGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
		kwhInput = (KeyPreImeEditText) findViewById(R.id.notificaiton_kwh);
		costInput = (KeyPreImeEditText) findViewById(R.id.notificaiton_cost);
		kwhInput.setOnInputOverListener(new ToRightConverter(this));
		costInput.setOnInputOverListener(new ToLeftConverter(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serial = getIntent().getStringExtra("serial");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (serial != null && devices != null) {
			device = devices.get(serial);
			if (device != null) {
				// With no positive price, no threshold request is sent; the dialog's
				// CostClickListener handles the answer.
				if (device.getPrice() <= 0) {
					buildDialog(getString(R.string.tips),
							getString(R.string.export_device))
							.setPositiveButton(R.string.yes,
									new CostClickListener(this)).create()
							.show();
				} else {
					loadingDialog = new LoadingDialog(this).build(this);
					loadingDialog.show();
					sendCommand(device, 6);
					handler.postDelayed(timeoutRunnable, 10 * 1000);
				}
				// A null currency falls back to the generic label; otherwise the currency is shown
				// followed by a colon.
				costTip.setText(device.getCurrency() == null ? getString(R.string.notification_cost)
								: (device.getCurrency() + ":"));
			}
		}
	}

	@Override
	public DialogBuilder buildDialog(String title, String msg) {
		DialogBuilder buider = new DialogBuilder(this);
		buider.setTitle(title);
		buider.setMessage(msg);
		return buider;
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {

		case 1004:
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				String tmpserial = JsonUtil.optString(json, "serial", "");
				int result = JsonUtil.optInt(json, "result", 0);
				// A reply for another serial, or one with a non-zero result, is ignored and leaves
				// the loading dialog and the timeout in place.
				if (tmpserial.equals(serial)) {
					if (result == 0) {
						handler.removeCallbacks(timeoutRunnable);
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1010:
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			handler.removeCallbacks(timeoutRunnable);
			try {
				JSONObject root = new JSONObject((String) msg.obj);
				if (root != null) {
					JSONObject data = null;
					// The payload is read either nested under data or directly from the root.
					if (root.has("data")) {
						JSONObject tmpData = JsonUtil.optJSONObject(root, "data");
						if (root != null) data = JsonUtil.optJSONObject(tmpData, "payload");
					} else {
						data = JsonUtil.optJSONObject(root, "payload");
					}
					if (data != null) {
						JSONObject sw = JsonUtil.optJSONObject(data,
								"threshold");
						if (sw != null) {
							// thresholds arrive scaled: consumption by 10000, overload by 100
							String consumption = decimalFormat.format(JsonUtil.optDouble(sw, "consumption", 0) / 10000.f);
							String overload = decimalFormat.format(JsonUtil.optDouble(sw, "overload", 0) / 100.f);
							
							kwhInput.setText(consumption);
							// The cost field is kWh times price as a plain double: 1.50 kWh at a
							// price of 2.0 shows 3.0.
							costInput.setText(String.valueOf(Double.parseDouble(consumption) * device.getPrice()));
							overloadInput.setText(overload);
							// A switch is turned on only by a value of exactly 1.
							consumptionSwitch.setState(JsonUtil.optInt(sw, "consumption_enable", 0) == 1 ? true : false);
							overloadSwitch.setState(JsonUtil.optInt(sw, "overload_enable", 0) == 1 ? true : false);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notificaton_save:
			 // Shown only if onStart created it.
			 if (loadingDialog != null) loadingDialog.show();
			 try {
				 JSONObject datas = new JSONObject();
				 // This reverses the read-side scaling: 1.50 kWh is sent as 15000.0 and 12.50 as
				 // 1250.0. A field that holds no number sends nothing, and the timeout below closes the
				 // screen.
				 datas.put("consumption", (Double.parseDouble(kwhInput.getText().toString().trim()) * 10000));
				 datas.put("overload", (Double.parseDouble(overloadInput
								.getText().toString().trim()) * 100));
				 // A switch whose getState is 1 is sent as 0, and any other state is sent as 1.
				 datas.put("consumption_enable", consumptionSwitch.getState() == 1 ? 0 : 1);
				 datas.put("overload_enable", overloadSwitch.getState() == 1 ? 0 : 1);
				 JSONObject payload = new JSONObject();
				 payload.put("threshold", datas);
				 if (device != null) sendPayload(device, payload.toString());
				 } catch (JSONException | NumberFormatException e) {
				 e.printStackTrace();
				 }
			 // The timeout is armed even if building or sending the payload failed.
			 handler.postDelayed(timeoutRunnable, 10 * 1000);
			break;

		case R.id.back:
			finish();
			break;
		}
	}
}
