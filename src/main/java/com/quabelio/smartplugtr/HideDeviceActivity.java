/*
 * Lists every device in the shared BaseActivity.devices map so the user can pick devices to hide.
 * setUp loads the layout and then calls setupViews. setupViews copies each DeviceInfo into an
 * AccountInfo row, gives the rows to HiddenDeviceAdapter, and sends row taps and button clicks to
 * separate listener objects that are built with this activity. onStart disables select-all when
 * there are no rows.
 */
package com.quabelio.smartplugtr;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelio.adapter.HiddenDeviceAdapter;
import com.quabelio.entities.AccountInfo;
import com.quabelio.entities.DeviceInfo;

import digimagus.quabelio.acplug.R;

import java.util.ArrayList;
import java.util.List;

public class HideDeviceActivity extends BaseActivity {
	private ListView deviceList;
	/**
	 * Rows handed to the adapter; only setupViews fills them, once per setUp.
	 */
	List<AccountInfo> devices = new ArrayList<AccountInfo>();
	HiddenDeviceAdapter deviceAdapter;

	TextView selectAllButton;
	private TextView doneButton;

	boolean allSelected = false;



	private void setupViews(){
		deviceList = (ListView) findViewById(R.id.hide_devices);

		selectAllButton = (TextView)findViewById(R.id.select_all);

		doneButton = (TextView)findViewById(R.id.done);

		// Each row carries the device's name and, as address, its serial number.
		for(DeviceInfo d: BaseActivity.devices.values()){
			AccountInfo row = new AccountInfo();
			row.setName(d.getLabel());
			row.setAddress(d.getSerialNumber());
			devices.add(row);
		}

		deviceAdapter = new HiddenDeviceAdapter(this,devices);
		deviceList.setAdapter(deviceAdapter);

		// The two listener fields are instance initializers, so they are already built when setUp
		// runs.
		deviceList.setOnItemClickListener(itemClickListener);
		selectAllButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);
	}

	@Override
	protected void setUp(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hidedevice);
		setupViews();
	}

	@Override
	protected void handleMessage(Message msg) {
		// Incoming messages are only logged here.
		Log.e("HideDeviceActivity", "udp: "+msg.obj);
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Runs on every start, but nothing here enables the button again.
		if(devices.isEmpty()) selectAllButton.setEnabled(false);
	}

	AdapterView.OnItemClickListener itemClickListener = new HideDeviceItemClickListener(this);

	View.OnClickListener clickListener = new HideDeviceClickListener(this);

}
