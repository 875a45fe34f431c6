/*
 * Looks for a device in set-up mode and lets the user choose the network to give it. startSearch
 * snapshots the last scan results, posts the scan and timeout runnables on WifiHandler and runs
 * DeviceSearchTask on the executor; discovery answers reach the handler as message 101. The answer
 * to the status query arrives at handleConfigResult, which fills device and sets found. Only then
 * does picking a network open OtherNetworkActivity with device, the SSID and first_time.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.view.LoadingDialog;
import com.veldavik.aclibrary.SocketClient;

import digimagus.quabelio.acplug.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Set-up mode: lists the Wi-Fi networks and looks for a device in set-up mode (its discovery
 * answer, then a query over TCP at the set-up address); once it has answered, the network the
 * user picks is sent to it by OtherNetworkActivity.
 */
public class ChooseWiFiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Filled in by handleConfigResult and handed on whole as the deviceinfo extra.
     */
    DeviceInfo device = new DeviceInfo();
    SocketClient socketClient = SocketClient.getInstance();
    WifiHandler handler = new WifiHandler(this);
    Runnable queryTask = new QueryStatusRunnable(this);
    Runnable connectTask = new SocketConnectRunnable(this);
    Runnable scanTask = new WifiScanRunnable(this);
    Runnable searchTask = new ScanTimeoutRunnable(this);
    long now;
    long startTime;
    List<ScanResult> wifiList = new ArrayList<ScanResult>();
    /**
     * The scan results known before this screen's own scan starts, taken in startSearch.
     */
    List<ScanResult> cachedWifiList = new ArrayList<ScanResult>();
    WiFiListAdapter adapter;
    LoadingDialog progressDialog;
    boolean searching;
    boolean connecting;
    /** The device has answered the query: a network can be picked. */
    private boolean found;
    private TextView statusText;

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_wifi);
        statusText = (TextView) findViewById(R.id.search_status);
        ListView listView = (ListView) findViewById(R.id.wifi_list);
        adapter = new WiFiListAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.other_network).setOnClickListener(this);
        progressDialog = new LoadingDialog(this).build(this);
        // Set before the first search; handleConfigResult clears it once the device has answered.
        searching = true;
        startSearch();
    }

    /** Scans the Wi-Fi networks (10 s) and looks for a device in set-up mode (30 s). */
    void startSearch() {
        startTime = System.currentTimeMillis();
        // A new search starts with no connection attempt marked as in progress.
        connecting = false;
        cachedWifiList = BaseActivity.wifiAdmin.getScanResults();
        statusText.setText(R.string.searching_device);
        progressDialog.setMessage(getString(R.string.searching_device)).show();
        handler.post(scanTask);
        handler.post(searchTask);
        executor.execute(new DeviceSearchTask(handler));
    }

    /** The device's answer to the query: {"devices":"<serial>","payload":{...,"devtype":...}}. */
    void handleConfigResult(String json) {
        try {
            JSONObject result = new JSONObject(json);
            JSONObject payload = result.getJSONObject("payload");
            device.setSerialNumber(result.getString("devices"));
            String devtype = payload.optString("devtype");
            // The first six characters are the devSn and the rest the devType, so "ABCDEF12" gives
            // "ABCDEF" and "12"; six characters or fewer leave both unchanged.
            if (devtype.length() > 6) {
                device.setDevSn(devtype.substring(0, 6));
                device.setDevType(devtype.substring(6));
            }
            searching = false;
            found = true;
            statusText.setText(getString(R.string.device_found, device.getSerialNumber()));
        } catch (JSONException e) {
            // A malformed answer is only logged: found stays false and picking a network keeps
            // showing the searching toast.
            e.printStackTrace();
        }
    }

    void showWifiDialog(String msg, boolean retry) {
        createDialog(null, msg).setPositiveButton(R.string.ok, new WifiSettingsDialogListener(this, retry)).create().show();
    }

    /** Discovery answers (114) that the service passes on go to the search (101, as DeviceSearchTask's). */
    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == 114) {
            // Handled at once on the calling thread instead of being queued on the handler.
            handler.handleMessage(Message.obtain(handler, 101, msg.obj));
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(scanTask);
        handler.removeCallbacks(searchTask);
        handler.removeCallbacks(queryTask);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // SocketClient.getInstance gives a shared client, so it outlives this screen unless closed
        // here, which happens only when no device answered.
        if (!found) {
            socketClient.close();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.other_network:
                openNetwork(null);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes wifiList, so the adapter must show the networks in wifiList's order.
        openNetwork(wifiList.get(position).SSID);
    }

    /** The network to send takes this screen's place; ssid null: the user types it. */
    private void openNetwork(String ssid) {
        if (!found) {
            Toast.makeText(this, R.string.searching_device, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, OtherNetworkActivity.class);
        intent.putExtra("deviceinfo", device);
        intent.putExtra("ssid", ssid);
        // first_time is carried forward, false when this screen did not get it.
        intent.putExtra("first_time", getIntent().getBooleanExtra("first_time", false));
        startActivity(intent);
        finish();
    }
}
