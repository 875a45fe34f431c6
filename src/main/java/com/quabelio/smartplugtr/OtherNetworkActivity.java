/*
 * The connect button builds the 0x81 body and sets waiting. It shows the loading dialog, posts
 * connectTask and arms a 30 s dismissTask. OtherNetworkHandler drives the link: it starts reading,
 * posts sendTask, and reports the outcome through onDeviceAnswer. A join starts ClaimDeviceTask;
 * its 1007 or 1012 message closes the dialog and shows the result, and OK finishes the screen.
 * waiting gates the handler, so link messages that arrive before a connect or after an answer are
 * ignored.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.view.SwitchView;
import com.veldavik.aclibrary.SocketClient;

import digimagus.quabelio.acplug.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a Wi-Fi network's name and password to the device in set-up mode (cmd 0x81 at the set-up
 * address); when the device has joined, it is claimed to the account. The name comes from the
 * list of ChooseWiFiActivity (extra "ssid") or is typed.
 */
public class OtherNetworkActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    /** The password shows in clear while the switch is on. */
    class PasswordSwitch {
        void setOn(boolean on) {
            // Text class plus a visible or hidden password variation.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | (on ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            // Puts the cursor back after the last character, since the input type has just been
            // replaced.
            passwordEdit.setSelection(passwordEdit.length());
        }
    }

    final PasswordSwitch passwordSwitch = new PasswordSwitch();
    /**
     * The shared SocketClient; this screen closes it on an answer, or in onDestroy while still
     * waiting.
     */
    SocketClient connection = SocketClient.getInstance();
    /**
     * Gets SocketClient's link messages and also runs this screen's connect, send and timeout
     * tasks.
     */
    Handler listener = new OtherNetworkHandler(this);
    /** The 0x81 body: {"devices":"<serial>","payload":{"ssid":...,"password":...}}. */
    String payload;
    /** The device in set-up mode, as ChooseWiFiActivity found it (extra "deviceinfo"). */
    DeviceInfo device;
    /** True from the connect until the device's answer (or the link's failure). */
    boolean waiting;
    Runnable connectTask = new ConnectDeviceTask(this);
    Runnable sendTask = new SendCommandTask(this);
    Runnable dismissTask = new DismissWaitTask(this);
    private EditText ssidEdit;
    EditText passwordEdit;

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_other_network);
        device = (DeviceInfo) getIntent().getSerializableExtra("deviceinfo");
        ssidEdit = (EditText) findViewById(R.id.network_ssid);
        passwordEdit = (EditText) findViewById(R.id.network_password);
        ssidEdit.setText(getIntent().getStringExtra("ssid"));
        ((SwitchView) findViewById(R.id.show_password)).setOnStateChangedListener(new OtherNetworkSwitchListener(this));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.connect).setOnClickListener(this);
        initLoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.connect:
                try {
                    JSONObject network = new JSONObject();
                    network.put("ssid", ssidEdit.getText().toString());
                    network.put("password", passwordEdit.getText().toString());
                    // The serial goes under "devices" and the network under "payload". A JSON
                    // failure returns before the dialog and the connect.
                    payload = new JSONObject().put("devices", device.getSerialNumber()).put("payload", network).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Set before connectTask is posted, otherwise OtherNetworkHandler would drop the
                // connect message.
                waiting = true;
                loadingDialog.show();
                listener.post(connectTask);
                // The timeout; onDeviceAnswer removes it once the device answers.
                listener.postDelayed(dismissTask, 30 * 1000);
                break;
        }
    }

    /** The claim's outcome (ClaimDeviceTask): 1007 claimed, 1012 failed; obj = serial. */
    @Override
    protected void handleMessage(Message msg) {
        // A 1007 counts only for this device's serial; a 1012 is accepted for any serial.
        if (msg.what == 1007 && device.getSerialNumber().equals(msg.obj)) {
            dismissTask.run();
            // Makes MainActivity reload its list on its next resume.
            AppState.needRefresh = true;
            createDialog(null, getString(R.string.device_added, device.getSerialNumber()))
                    .setPositiveButton(R.string.ok, this).create().show();
        } else if (msg.what == 1012) {
            dismissTask.run();
            createDialog(null, getString(R.string.claim_fail, (String) msg.obj))
                    .setPositiveButton(R.string.ok, this).create().show();
        }
    }

    /** The device has answered (joined: result byte 0) or not; failure: the message then shown. */
    void onDeviceAnswer(boolean joined, int failure) {
        // Cleared first, so any link message still queued is ignored by OtherNetworkHandler.
        waiting = false;
        listener.removeCallbacks(dismissTask);
        connection.close();
        if (joined) {
            loadingDialog.setMessage(getString(R.string.registering_device));
            // The new device is named after its serial before it is claimed.
            device.setLabel(device.getSerialNumber());
            executor.execute(new ClaimDeviceTask(this, device));
        } else {
            dismissTask.run();
            // No button listener, so the screen stays open and the user can change the password
            // and try again.
            createDialog(null, getString(failure)).setPositiveButton(R.string.ok, null).create().show();
        }
    }

    /** OK on the outcome of the claim: back to where adding began. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onDestroy() {
        listener.removeCallbacks(connectTask);
        listener.removeCallbacks(sendTask);
        // Closes the loading dialog if it is still open.
        dismissTask.run();
        if (waiting) {
            // Closed only while waiting; after an answer onDeviceAnswer has already closed it.
            connection.close();
        }
        super.onDestroy();
    }
}
