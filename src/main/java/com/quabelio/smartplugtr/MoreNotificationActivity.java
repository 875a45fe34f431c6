/*
 * Fetches the device event history and shows it as a list. initialize binds the views, attaches
 * NotificationAdapter to the shared infos list and calls requestNotifications, which shows a
 * loading dialog, arms a 10-second timeout and runs FetchEventsTask on the executor.
 * loadNotifications parses the JSON reply into NotificationMsg entries, cancels the timeout and
 * posts message 1007 tagged with this class's simple name. handleMessage then hands infos to the
 * adapter and clears AppState.hasNewMessage.
 */
package com.quabelio.smartplugtr;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quabelio.entities.NotificationMsg;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.smartplugtr.util.JsonUtil;
import com.quabelio.view.LoadingDialog;

import digimagus.quabelio.acplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreNotificationActivity extends BaseActivity implements View.OnClickListener {

	private ListView notificationList;
	/**
	 * Shared with the adapter from initialize onward; loadNotifications appends to it and never
	 * clears it.
	 */
	private List<NotificationMsg> infos = new ArrayList<NotificationMsg>();
	private NotificationAdapter adapter;
	private ImageView backButton;
	
	final String[] eventNames = new String[]{
			"Over current",
			"Over voltage",
			"Under voltage",
			"Over usage",
			"Over load"
	};
	
	Runnable timeoutRunnable = new DismissProgressTask(this);
	LoadingDialog loadingDialog;
	
	void loadNotifications(String jsonstr) {
		handler.removeCallbacks(timeoutRunnable);
		try{
			
			JSONObject json = new JSONObject(jsonstr);
			JSONArray array = JsonUtil.optJSONArray(json, "event");
			if (array != null) {
				// Only the first 50 events are read; any later ones are ignored.
				int len = Math.min(array.length(), 50);
				for(int i = 0; i < len; i++) {
					JSONObject jo = array.getJSONObject(i);
					if (jo != null) {
						NotificationMsg msg = new NotificationMsg();
						String uuid = JsonUtil.optString(jo, "uuid", "");
						String body = JsonUtil.optString(jo, "msgbody", ":");
						// The channel is the text before the first colon, so the default ":" gives
						// an empty channel. A body with no colon throws, which ends the loop in
						// the catch below without posting 1007, and entries already added stay in
						// infos.
						String channel = body.substring(0, body.indexOf(":"));
						String devtype = JsonUtil.optString(jo, "devtype", "");
						String time = JsonUtil.optString(jo, "timestamp", "");
						String id = JsonUtil.optString(jo, "msgtype", "");
						
						msg.setChannel(channel);
						msg.setTitle(devtype);
						msg.setBody(uuid);
						SimpleDateFormat stringFromat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Calendar cal = Calendar.getInstance();
						// Replacing T with a space keeps the length, so the last dot of the raw
						// value still marks where the fraction starts. A value shaped
						// yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss.
						cal.setTime(stringFromat.parse( time.replace("T", " ").substring(0, time.lastIndexOf("."))));
						// The default lenient Calendar carries overflow into the date: hour 22
						// with an offset of 3 becomes hour 01 of the next day.
						cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + getUtcOffsetHours());
						msg.setIcon(stringFromat.format(cal.getTime()));
						msg.setSound(id);
						infos.add(msg);
					}
				}
				
				Message msg = Message.obtain();
				msg.obj = getClass().getSimpleName();
				msg.what = 1007;
				handler.sendMessage(msg);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void requestNotifications() {
		loadingDialog.show();
		handler.postDelayed(timeoutRunnable, 10 * 1000);
		executor.execute(new FetchEventsTask(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		setContentView(R.layout.activity_morenotification);
		notificationList = (ListView) findViewById(R.id.notification_list);
		backButton = (ImageView) findViewById(R.id.back);
		
		loadingDialog = new LoadingDialog(this).build(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		
		adapter = new NotificationAdapter(this, this, infos);
		notificationList.setAdapter(adapter);
		backButton.setOnClickListener(this);
		
		requestNotifications();
	}

	@Override
	protected void handleMessage(Message msg) {
		switch(msg.what) {
		
			case 1007:
				// Only a 1007 tagged with this class's name, as loadNotifications tags it,
				// refreshes the list.
				if (msg.obj != null && ((String)msg.obj).equals(getClass().getSimpleName()) && adapter != null) {
					adapter.setMessages(infos);
					AppState.hasNewMessage = false;
				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		}

	}

}
