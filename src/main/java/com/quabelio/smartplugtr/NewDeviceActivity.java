/*
 * Walks the user through ESP SmartConfig provisioning of a plug onto the phone's Wi-Fi, then
 * claims the new device. initialize fills in the SSID of the current connection and the password
 * saved for it. Pressing connect saves the password, starts EsptouchAsyncTask and a one-second
 * ConnectCounterTask timer, and disables both buttons. Results return through handleMessage: a
 * failure or success message re-enables the buttons and stops the timer, and success also starts
 * DeviceSearchTask. A discovery answer whose IP matches joinedAddress becomes a DeviceInfo that
 * ClaimDeviceTask claims.
 */
package com.quabelio.smartplugtr;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.smartplugtr.util.PrefsHelper;
import com.quabelio.view.EditableSpinner;
import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.IEsptouchListener;

import digimagus.quabelio.acplug.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NewDeviceActivity extends BaseActivity implements View.OnClickListener {

	// 添加新设备控制器

	private Button connectButton, completeButton;
	private TextView contentText;
	private final int maxAttempts = 3;
	/**
	 * The what values of handleMessage; their senders (ConnectCounterTask, EsptouchAsyncTask,
	 * EsptouchResultListener, DeviceSearchTask) write the same numbers.
	 */
	private final int configuringMsg = 100;
	private final int onlineMsg = 101;
	private final int failedMsg = 102;
	private ScrollView statusScroll;
	private ImageView backButton;
	EditableSpinner ssidSpinner;
	EditText passwordInput;
	/**
	 * Reset to 1 at the start of every connect run.
	 */
	int elapsedSeconds = 1;
	EspWifiAdminSimple wifiAdmin;
	/** Address of the device the last SmartConfig run put on the network, until it is claimed. */
	String joinedAddress;
	/**
	 * Created anew on each connect press; stopped by the online and failure results and by
	 * onDestroy.
	 */
	private ScheduledExecutorService scheduler;

	/**
	 * Ticks at once and then every 1000 ms on its own thread.
	 */
	private void startStatusTimer() {
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new ConnectCounterTask(this), 0, 1000,
				TimeUnit.MILLISECONDS);
	}

	private IEsptouchListener esptouchListener = new EsptouchResultListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiAdmin = new EspWifiAdminSimple(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ssidSpinner.setOnOpenSpinnerListener(new ScanListUpdater(this));
		ssidSpinner.setOnSpinnerItemClickListener(new ScanResultSelector(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scheduler != null && !scheduler.isShutdown()) {
			// The field is cleared as well, so nothing later finds a live timer.
			scheduler.shutdownNow();
			scheduler = null;
		}
	}

	@Override
	void initialize(Bundle savedInstaceState) {
		setContentView(R.layout.activity_new_device);
		contentText = (TextView) findViewById(R.id.content);
		passwordInput = (EditText) findViewById(R.id.enter_password);
		connectButton = (Button) findViewById(R.id.connect_device);
		completeButton = (Button) findViewById(R.id.complete);
		statusScroll = (ScrollView) findViewById(R.id.connect_status);
		backButton = (ImageView) findViewById(R.id.back);
		ssidSpinner = (EditableSpinner) findViewById(R.id.sp_ssid);
		connectButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		contentText.setText(contentText.getText(), TextView.BufferType.NORMAL);
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		if (wi != null) {
			String ssid = wi.getSSID();
			// Android reports "<unknown ssid>" when the name is unavailable; in that case both
			// fields stay as the layout left them.
			if (ssid != null && !ssid.equals("<unknown ssid>")) {
				// getSSID wraps a name in quotes, which are stripped. For example, "\"Home\""
				// becomes Home; a name without quotes is kept whole. The password is looked up under
				// the same name that onClick saves it under.
				if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
				ssidSpinner.setText(ssid);
				passwordInput.setText(PrefsHelper.getString(this, ssid, ""));
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case configuringMsg:
			if (scheduler == null || scheduler.isShutdown()) {
				break; // a tick queued before the result came: the result's text stays
			}
			contentText.setText(getString(R.string.configuring_device,
					(String) msg.obj));
			statusScroll.fullScroll(ScrollView.FOCUS_DOWN);
			break;

		case 114:
		case onlineMsg:
			if (String.valueOf(msg.obj).startsWith("{")) {
				// A discovery answer (MessageService: 114, DeviceSearchTask: 101), not a SmartConfig result.
				claimJoinedDevice(String.valueOf(msg.obj));
				break;
			}
			// A SmartConfig success: the text from msg.obj is shown and the run is wound down.
			contentText.append("\n"
					+ getString(R.string.device_online, (String) msg.obj));
			statusScroll.fullScroll(ScrollView.FOCUS_DOWN);
			connectButton.setEnabled(true);
			completeButton.setEnabled(true);
			completeButton.setText(R.string.complete);
			if (scheduler != null && !scheduler.isShutdown()) {
				scheduler.shutdownNow();
			}
			// The search's answers come back as onlineMsg with a JSON body and reach
			// claimJoinedDevice above.
			executor.execute(new DeviceSearchTask(handler));
			// Each known device that is not online is marked notifiable and disabled; null entries
			// in devices are skipped.
			for (DeviceInfo device : devices.values()) {
				if (device != null) {
					if (!device.online) {
						device.notifiable = true;
						device.setEnabled(false);
					}
				}
			}
			break;

		case failedMsg:
			contentText.append("\n" + (String) msg.obj);
			statusScroll.fullScroll(ScrollView.FOCUS_DOWN);
			connectButton.setEnabled(true);
			completeButton.setEnabled(true);
			// After a failure the complete button reads cancel, but pressing it still runs the
			// same complete branch in onClick.
			completeButton.setText(R.string.cancel);
			if (scheduler != null && !scheduler.isShutdown()) {
				scheduler.shutdownNow();
			}
			break;

		case 1012:
			contentText.append("\n" + getString(R.string.claim_fail, (String) msg.obj));
			statusScroll.fullScroll(ScrollView.FOCUS_DOWN);
			break;
		}
	}

	/**
	 * The device that SmartConfig put on the network (the address it answered from) is claimed
	 * to the account when its discovery answer comes.
	 */
	private void claimJoinedDevice(String json) {
		try {
			JSONObject reply = new JSONObject(json);
			// A null joinedAddress never matches, so answers claim nothing unless an address is
			// pending. Clearing it first means a repeated answer from the same address is not
			// claimed twice.
			if (reply.getString("IP").equals(joinedAddress)) {
				joinedAddress = null;
				DeviceInfo device = new DeviceInfo();
				// The serial fills both the serial number and the label. A missing IP, SERIAL or
				// type key throws JSONException, which is only logged.
				device.setSerialNumber(reply.getString("SERIAL"));
				device.setLabel(reply.getString("SERIAL"));
				device.setDevSn("");
				device.setDevType(String.valueOf(reply.getInt("type")));
				executor.execute(new ClaimDeviceTask(this, device));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.back:
			finish();
			break;

		case R.id.connect_device:
			String apSsid = ssidSpinner.getText();
			String apPassword = passwordInput.getText().toString().trim();
			String apBssid = wifiAdmin.getWifiConnectedBssid();
			// Nothing happens without an SSID in the spinner and a BSSID for the current
			// connection; an empty password shows a toast instead.
			if (apSsid != null && apBssid != null) {
				if (apPassword.isEmpty()) {
					Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
					break;
				}
				elapsedSeconds = 1;
				contentText.setText("");
				new EsptouchAsyncTask(this).execute(apSsid, apBssid, apPassword, "YES");
				// Saved under the SSID so that initialize can prefill it next time.
				PrefsHelper.putString(this, apSsid, apPassword);
				startStatusTimer();
				// Connect stays disabled until a result arrives, so a second run and a second
				// timer can't start while one is running.
				connectButton.setEnabled(false);
				completeButton.setEnabled(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(connectButton.getWindowToken(), 0);
			}
			break;

		case R.id.complete:
			// Unlike back, complete sets AppState.needRefresh before finishing.
			AppState.needRefresh = true;
			finish();
			break;
		}

	}
}
