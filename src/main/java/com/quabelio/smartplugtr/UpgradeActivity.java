/*
 * Screen for pointing a device at an update server. Two pairs of server and port fields each feed
 * their own send method, and both build the same small JSON payload. The payload goes to the
 * device from the "deviceinfo" extra with message type -127.
 */
package com.quabelio.smartplugtr;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.quabelio.entities.DeviceInfo;

import digimagus.quabelio.acplug.R;

public class UpgradeActivity extends BaseActivity {
    private  final  String tag ="UpgradeActivity";
    private EditText portInput;
    private EditText serverInput;
    private EditText port2Input;
    private EditText server2Input;
    DeviceInfo device;

    /**
     * Left empty; the layout and the fields are set up in onCreate instead.
     */
    @Override
    void initViews(Bundle savedInstanceState) {


    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        serverInput = (EditText) findViewById(R.id.updateserver);
        portInput = (EditText) findViewById(R.id.updateport);
        server2Input = (EditText) findViewById(R.id.updateserver2);
        port2Input = (EditText) findViewById(R.id.updateport2);
        device = (DeviceInfo) getIntent().getSerializableExtra("deviceinfo");
    }

    /**
     * Public with a View parameter, the signature of a layout onClick handler. Example: server
     * "host" and port "80" give {"updateServer":"host","updatePort":80}. The port is inserted
     * unquoted, so it must be numeric for the payload to parse as JSON.
     */
    public void send(View view) {
        String server = serverInput.getText().toString().trim();
        String port = portInput.getText().toString().trim();
        String content ="{\"updateServer\":\""+server+"\",\"updatePort\":"+port+"}";
        // msgType is set on the device object again before every send.
        device.msgType = -127;
        sendPayload(device,content);
    }
    /**
     * Same as send, but it reads the second pair of fields.
     */
    public void send2(View view) {
        String server = server2Input.getText().toString().trim();
        String port = port2Input.getText().toString().trim();
        String content ="{\"updateServer\":\""+server+"\",\"updatePort\":"+port+"}";
        device.msgType = -127;
        sendPayload(device,content);
    }
}
