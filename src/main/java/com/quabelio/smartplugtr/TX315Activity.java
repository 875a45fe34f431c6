/*
 * Screen for one radio-controlled outlet. A tap on the outlet icon sends a switch command, then
 * flips a locally stored state between 2 and 3 and swaps the icon to match. The device is looked
 * up in the shared devices map by the serial number in the "deviceinfo" extra, so the state change
 * is visible to other screens that use that map.
 */
package com.quabelio.smartplugtr;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.quabelio.entities.DeviceInfo;

import digimagus.quabelio.acplug.R;

public class TX315Activity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private ImageView outletView;

    private DeviceInfo device;

    /**
     * Wires the outlet and back icons to this activity's onClick; the device lookup happens
     * separately in onCreate.
     */
    @Override
    protected void initViews(Bundle state) {
        setContentView(R.layout.activity_tx315);
        outletView = (ImageView) findViewById(R.id.rf_outlet);
        backView = (ImageView) findViewById(R.id.back);
        outletView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }


    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rf_outlet:
                // 315射频
                switchOutlet(device);
                // State 2 becomes 3 with the on icon; any other value, including 3, becomes 2 with
                // the off icon. The command is sent before the local state is changed.
                if (device.getRfOutletState() == 2) {
                    device.setRfOutletState(3);
                    outletView.setBackgroundResource(R.mipmap.icon_plugon);
                } else {
                    device.setRfOutletState(2);
                    outletView.setBackgroundResource(R.mipmap.icon_plugoff);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo device1 = (DeviceInfo) getIntent().getSerializableExtra("deviceinfo");
        // device stays null when the extra is missing or its serial is not in the shared map.
        if (device1 != null) device = devices.get(device1.getSerialNumber());
    }
}
