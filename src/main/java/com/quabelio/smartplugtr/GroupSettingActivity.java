/*
 * Shows one group's member devices in a list and links to the group's schedule, timer, rename and
 * add-device screens. onStart reloads the group and its members from the database, sends command 1
 * to each member that has a serial, and refreshes the adapter. handleMessage then uses
 * updateDevice to patch list entries by serial from messages 1007 and 1004. A tap on a row
 * deletes, opens settings, opens a type-specific control screen or switches the device. onStart
 * uses views, the adapter and intentBundle set in initContent, so initContent must already have
 * run.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelio.adapter.DeviceAdapter;
import com.quabelio.adapter.DeviceClickListener;
import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.GroupDevice;
import com.quabelio.smartplugtr.util.JsonUtil;
import com.quabelio.view.LoadingDialog;
import com.veldavik.aclibrary.MessageService;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import digimagus.quabelio.acplug.R;

public class GroupSettingActivity extends BaseActivity implements
		View.OnClickListener, DeviceClickListener {

	private ImageView backButton;
	private RelativeLayout addDeviceButton;
	private RelativeLayout editGroupButton;
	Bundle intentBundle;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	DeviceAdapter adapter;
	private ListView deviceList;
	/**
	 * Per-group list shown by the adapter, separate from the static BaseActivity.devices map keyed
	 * by serial that handleMessage reads; onStart replaces this reference, so each change is
	 * pushed with adapter.setItems.
	 */
	LinkedList<DeviceInfo> devices = new LinkedList<DeviceInfo>();
	private TextView nameTitleView;
	private TextView nameView;
	LoadingDialog loadingDialog;
	Handler handler = new GroupSettingHandler(this);
	Runnable refreshTask = new GroupSettingRefreshTask(this);
	private RelativeLayout scheduleButton;
	private RelativeLayout timerButton;
	GroupDevice group;

	/**
	 * Builds a LoadingDialog with the given text and keeps it in loadingDialog; the dialog is not
	 * shown here.
	 */
	LoadingDialog createDialog(String content) {
		loadingDialog = new LoadingDialog(this).build(this);
		loadingDialog.setMessage(content);
		return loadingDialog;
	}

	private void initViews() {
		addDeviceButton = (RelativeLayout) this
				.findViewById(R.id.add_device);
		backButton = (ImageView) this.findViewById(R.id.back);
		editGroupButton = (RelativeLayout) this
				.findViewById(R.id.edit_group);
		nameTitleView = (TextView) this.findViewById(R.id.name_title);
		nameView = (TextView) this.findViewById(R.id.name);
		scheduleButton=(RelativeLayout)this.findViewById(R.id.schedule);
		timerButton=(RelativeLayout)this.findViewById(R.id.timer);
		deviceList = (ListView) this.findViewById(R.id.device_list);
		editGroupButton.setOnClickListener(this);
		addDeviceButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		scheduleButton.setOnClickListener(this);
		timerButton.setOnClickListener(this);
		// Metrics are filled before the adapter is built because the adapter takes the screen
		// width in pixels.
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		adapter = new DeviceAdapter(this, devices,
				displayMetrics.widthPixels, false);
		adapter.setListener(this);
		deviceList.setAdapter(adapter);
	}

	/**
	 * Returns true if the group has devices and at least one of them is online.
	 */
	private boolean checkGroupDevices(){
		// Stays false unless the group has members and at least one listed device is online; each
		// failing case shows a tips dialog instead.
		boolean flag=false;
		if(group!=null){
			Map map=group.getMembers();
			if(map!=null&&(map==null||!map.isEmpty())){
			int count=0;
			for(DeviceInfo tempDevice:devices){
				if(!tempDevice.online){
					count++;
				}
			}
			// An empty list also lands here: with members in the map but no loaded devices, count
			// 0 equals size 0 and the offline dialog is shown.
			if(count==devices.size()){
				createDialog(null, this.getString(R.string.group_offonline))
				.setTitle(R.string.tips).setPositiveButton(R.string.yes,null).create().show();
			}
			else{
				flag=true;
			}
			}
			else{
				createDialog(null, this.getString(R.string.group_no_device))
				.setTitle(R.string.tips)
				.setPositiveButton(R.string.yes,null)
				.create()
				.show();
			}
		}
		return flag;
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupsetting);
		intentBundle = getIntent().getBundleExtra("bundle");
		initViews();
	}

	@Override
	protected void handleMessage(Message msg) {
		DeviceInfo tempDevice;
		try {
			// 1007 carries a serial in msg.obj and copies that device's current state and
			// remaining value into the list entry.
			if (msg.what == 1007) {
				String serial = String.valueOf(msg.obj);
				tempDevice = BaseActivity.devices.get(serial);
				updateDevice(tempDevice,
						tempDevice.state, tempDevice.remaining);
			} else if (msg.what == 1004) {
				// 1004 carries JSON text; a missing "serial" gives an empty key, so the map lookup
				// finds nothing and the null check skips the update.
				String serial = JsonUtil.optString(
						new JSONObject(String.valueOf(msg.obj)), "serial", "");
				tempDevice = BaseActivity.devices.get(serial);
				if (tempDevice != null) {
					// Only states 0 and 1 are flipped; any other state is kept, but activated is
					// still cleared and the row updated.
					if (tempDevice.state == 0) {
						tempDevice.state = 1;
					} else if (tempDevice.state == 1) {
						tempDevice.state = 0;
					}
					tempDevice.activated = false;
					updateDevice(tempDevice,
							tempDevice.state, tempDevice.remaining);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void updateDevice(DeviceInfo tempDevice, int state, int remaining) {
		// Stops at the first entry with a matching serial, so a duplicate serial only updates its
		// first entry; a null tempDevice updates nothing.
		for (DeviceInfo device : devices) {
			if (device != null
					&& tempDevice != null
					&& tempDevice.getSerialNumber().equals(
							device.getSerialNumber())) {
				device.online = tempDevice.online;
				device.state = state;
				device.remaining = remaining;
				adapter.setItems(devices);
				break;
			}
		}
	}

	@Override
	public void onItemClick(DeviceInfo deviceInfo, View view) {
		switch (view.getId()) {
		// Removal only happens when the user confirms, through RemoveDeviceClickListener.
		case R.id.delete:
			createDialog(null, this.getString(R.string.remove_device_group)).setNegativeButton(
					R.string.no, null).setPositiveButton(
					R.string.yes,
					new RemoveDeviceClickListener(this, deviceInfo)).create().show();
			break;
		case R.id.setting:
			Intent i = new Intent(this, DeviceSettingsActivity.class);
			Bundle b = new Bundle();
			b.putInt("id", deviceInfo.getCode());
			b.putString("name", deviceInfo.getLabel());
			b.putString("serial", deviceInfo.getSerialNumber());
			b.putString("uuid", deviceInfo.getUuid());
			i.putExtra("bundle", b);
			startActivity(i);
			break;
		case R.id.content:
			Bundle bundle = new Bundle();
			bundle.putInt("id", deviceInfo.getCode());
			bundle.putString("serial", deviceInfo.getSerialNumber());
			// Yields "ON" for an online device in state 1, "OFF" for an online device in any other
			// state, and "OFFLINE" when offline.
			bundle.putString("online", deviceInfo.online ? (deviceInfo.state==1 ? "ON" : "OFF")
					: "OFFLINE");
			bundle.putString("name", deviceInfo.getLabel());
			bundle.putString("uuid", deviceInfo.getUuid());
			bundle.putDouble("power", deviceInfo.power);
			// The device type string chooses the screen; a type matching none of the branches
			// opens nothing.
			if(deviceInfo.getDevType().equals("100301")){
				bundle.putInt("id", deviceInfo.getCode());
				bundle.putString("serial", deviceInfo.getSerialNumber());
				// SummaryActivity gets the online text and the switch state as from the device list.
				bundle.putString("online", deviceInfo.online ? (deviceInfo.state==1 ? "ON" : "OFF")
						: "OFFLINE");
				bundle.putInt("switch", deviceInfo.state);
				bundle.putString("name", deviceInfo.getLabel());
				bundle.putString("uuid", deviceInfo.getUuid());
				bundle.putDouble("power", deviceInfo.power);
				Intent intent = new Intent(this, SummaryActivity.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}else if(deviceInfo.getDevType().equals("100401")){
				bundle.putSerializable("deviceInfo", deviceInfo);
				Intent intent = new Intent(this, ControlLightActivity.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}else if(deviceInfo.getDevType().equals("100501")||deviceInfo.getDevType().equals("100701")){
				bundle.putSerializable("deviceInfo", deviceInfo);
				Intent intent = new Intent(this, LevelLightActivity.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}else if(deviceInfo.getDevType().equals("100402")
					||deviceInfo.getDevType().equals("100202")
					||deviceInfo.getDevType().equals("100203")
					||deviceInfo.getDevType().equals("100204")){
				bundle.putSerializable("deviceInfo", deviceInfo);
				Intent intent = new Intent(this, CTControlLightActivity.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
			break;
		case R.id.right:
			// When networkState equals 10000 a dialog is shown and nothing is sent.
			if(MessageService.networkState==10000){
				createDialog(null, this.getString(R.string.connect_to_network))
						.setPositiveButton(R.string.yes, null).create().show();
			}else if(deviceInfo.online){
				switchDevice(deviceInfo);
				// The row shows the pending indicator and activated icon right away; a later 1004
				// message flips the state and clears activated.
				view.findViewById(R.id.send_msg).setVisibility(View.VISIBLE);
				((ImageView)view.findViewById(R.id.device_state)).setImageResource(R.mipmap.icon_activated);
			}else{
				createDialog(null, this.getString(R.string.device_not_online)
						).setNegativeButton(R.string.yes, null)
						.create().show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule:
			if(checkGroupDevices()){
			Intent scheduleIntent=new Intent(this,GroupScheduleActivity.class);
			// The schedule screen gets only the group id, while the timer screen below gets the
			// whole group object.
			scheduleIntent.putExtra("groupId", intentBundle.getInt("id"));
			startActivity(scheduleIntent);
			}
			break;
		case R.id.timer:
			if(checkGroupDevices()){
			Intent timerIntent=new Intent(this,GroupTimerActivity.class);
			timerIntent.putExtra("group", group);
			startActivity(timerIntent);
			}
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.edit_group:
			Intent intent = new Intent(GroupSettingActivity.this,
					EditNameActivity.class);
			// This writes into the shared intentBundle, so later add-device launches also carry
			// editType.
			intentBundle.putString("editType", "editGroup");
			intent.putExtra("bundle", intentBundle);
			startActivity(intent);
			break;
		case R.id.add_device:
			Intent intent1 = new Intent(this, GroupDeviceActivity.class);
			intent1.putExtra("bundle", intentBundle);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		handler.post(refreshTask);
		// Reloaded on every start so names and members edited on other screens show up on return.
		group = database.getGroup(intentBundle.getInt("id"));
		nameTitleView.setText(group.getLabel());
		nameView.setText(group.getLabel());
		// Keeps the bundle's name current for the rename and add-device screens that receive this
		// bundle.
		intentBundle.putString("name", group.getLabel());
		devices = liveMembers(database.getGroupDevices(intentBundle.getInt("id")));
		for (DeviceInfo device : devices) {
			if (device != null && device.getSerialNumber() != null) {
				sendCommand(device, 1);
			}
		}
		adapter.setItems(devices);
	}

}
