/*
 * Entry screen that lists device categories; picking one writes up to five device type codes into
 * AppState and opens MainActivity. initContent binds the category views and registers a receiver
 * for user-present and connectivity broadcasts, and onDestroy unregisters it. Back moves the whole
 * task to the background instead of finishing. The light and plug choices finish this screen, the
 * switch and holder choices leave it on the back stack, and the air choice does nothing.
 */
package com.quabelio.smartplugtr;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelio.smartplugtr.util.AppState;

import digimagus.quabelio.acplug.R;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
	private TextView websiteView;
	private LinearLayout lightList;
	private LinearLayout switchList;
	private LinearLayout holderList;
	private LinearLayout plugList;
	private LinearLayout airList;
	boolean launched = false;
	
	/**
	 * Created once with the activity so the same instance is registered in initContent and
	 * unregistered in onDestroy.
	 */
	private final BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);
	
	private void registerNetworkReceiver(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		// Connectivity changes are matched by their action string.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, intentFilter);
	}

	@Override
	void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide);
		websiteView=(TextView) findViewById(R.id.website);
		lightList=(LinearLayout) findViewById(R.id.light_list);
		plugList=(LinearLayout) findViewById(R.id.plug_list);
		airList=(LinearLayout) findViewById(R.id.air_list);
		switchList=(LinearLayout) findViewById(R.id.switch_list);
		holderList=(LinearLayout) findViewById(R.id.holder_list);
		websiteView.setOnClickListener(this);
		lightList.setOnClickListener(this);
		plugList.setOnClickListener(this);
		airList.setOnClickListener(this);
		switchList.setOnClickListener(this);
		holderList.setOnClickListener(this);
		registerNetworkReceiver();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	Runnable connectTimeoutTask = new GuideDismissTask(this);
	
	@Override
	protected void handleMessage(Message msg) {
		
	}
	
	@Override
	public void onBackPressed(){
		// Sends the task to the background so this screen stays alive rather than being finished
		// by the default back behaviour.
		this.moveTaskToBack(true);
	}
	
	@Override
	protected void onDestroy(){
		// Unregisters before super.onDestroy, pairing the registration made in initContent.
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.website:
			Uri uri=Uri.parse("http://"+GuideActivity.this.getString(R.string.website));
			Intent intent=new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			break;
		case R.id.light_list:
			Intent lightIntent=new Intent(this,MainActivity.class);
			// The light category fills all five type slots; the other categories set unused slots
			// to null so codes from an earlier choice do not remain in AppState.
			AppState.deviceType="100401";
			AppState.secondDeviceType="100202";
			AppState.thirdDeviceType="100402";
			AppState.fourthDeviceType="100203";
			AppState.fifthDeviceType="100204";
			startActivity(lightIntent);
			this.finish();
			break;
		case R.id.plug_list:
			Intent plugIntent=new Intent(this,MainActivity.class);
			AppState.deviceType="100301";
			AppState.secondDeviceType=null;
			AppState.thirdDeviceType=null;
			AppState.fourthDeviceType=null;
			AppState.fifthDeviceType=null;
			startActivity(plugIntent);
			this.finish();
			break;
		case R.id.air_list:
			break;
		case R.id.switch_list:
			Intent switchIntent=new Intent(this,MainActivity.class);
			AppState.deviceType="100601";
			AppState.secondDeviceType="100701";
			AppState.thirdDeviceType=null;
			AppState.fourthDeviceType=null;
			AppState.fifthDeviceType=null;
			// Unlike the light and plug choices, this screen is not finished and stays on the back
			// stack.
			startActivity(switchIntent);
			break;
		case R.id.holder_list:
			Intent holderIntent=new Intent(this,MainActivity.class);
			AppState.deviceType="100501";
			AppState.secondDeviceType=null;
			AppState.thirdDeviceType=null;
			AppState.fourthDeviceType=null;
			AppState.fifthDeviceType=null;
			startActivity(holderIntent);
			break;
		}
	}
}
