/*
 * Shows and changes the device privacy setting through one switch. initialize builds the loading
 * dialog, binds the switch to PrivacySwitchListener and binds back to FinishClickListener. When
 * MessageService.networkState is not 10000, onStart calls loadPrivacyState, shows the dialog and
 * arms a 10-second timeout on privacyHandler. onPrivacyResult moves the switch to the reported
 * state and dismisses the dialog, and onPause cancels the timeout.
 */
package com.quabelio.smartplugtr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.quabelio.view.LoadingDialog;
import com.quabelio.view.SwitchListener;
import com.quabelio.view.SwitchView;
import com.veldavik.aclibrary.MessageService;

import digimagus.quabelio.acplug.R;

public class PrivacyActivity extends BaseActivity {
	
	// 隐私设置控制器
	
	private SwitchView privacySwitch;
	private ImageView backButton;
	Runnable timeoutRunnable = new PrivacyDismissTask(this);
	LoadingDialog loadingDialog;
	SwitchListener stateListener = new PrivacySwitchListener(this);
	Handler privacyHandler = new PrivacyHandler(this);
	
	/**
	 * With networkState at 10000, only a toast is shown. Otherwise a 10-second timeout is armed,
	 * BaseActivity's onPrivacyResult receives the requested state, the switch is set to that
	 * state, and message 1 is sent on privacyHandler.
	 */
	void setPrivacy(SwitchView sw, boolean state) {
		if (MessageService.networkState == 10000) {
			Toast.makeText(this, getString(R.string.No_network_connection), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		privacyHandler.postDelayed(timeoutRunnable, 10000);
		Message msg = privacyHandler.obtainMessage();
		if (MessageService.networkState != 10000) {
			Log.e("BaseActivity_TAG", "设置设备隐私...  " + state);
			msg.what = 1;
			super.onPrivacyResult(state);
			sw.setState(state);
		} else {
			Log.e("BaseActivity_TAG",
					"设置设备隐私...  " + !state);
			msg.what = 2;
			sw.setState(!state);
		}
		privacyHandler.sendMessage(msg);
	}
	
	private void bindViews() {
		privacySwitch = (SwitchView) findViewById(R.id.privacy);
		privacySwitch.setOnStateChangedListener(stateListener);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new FinishClickListener(this));
	}
	
	@Override
	void initialize(Bundle savedInstaceState) {
		setContentView(R.layout.activity_privacy);
		loadingDialog = new LoadingDialog(this).build(this);
		bindViews();
	}
	
	@Override
	protected void handleMessage(Message msg){
		switch(msg.what){		    
		case 1:
			loadingDialog.dismiss();
			privacyHandler.removeCallbacks(timeoutRunnable);
			onPrivacyResult((Boolean)msg.obj);
		    break;
		}
	}
	
	@Override
	public void onPrivacyResult(boolean state) {
		if (privacySwitch != null) {
			// The switch is set only when it disagrees: state true while getState is 1, or false
			// while it is 4. The dialog is dismissed in every case.
			if ((state && privacySwitch.getState() == 1) || (!state && privacySwitch.getState() == 4)) {
				privacySwitch.setState(state);
			}
		}
		loadingDialog.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the timeout from firing while the screen is paused.
		privacyHandler.removeCallbacks(timeoutRunnable);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (MessageService.networkState == 10000) {
			Toast.makeText(this,
					getString(R.string.No_network_connection), Toast.LENGTH_SHORT).show();
			return;
		}
		loadPrivacyState();
		loadingDialog.show();
		privacyHandler.postDelayed(timeoutRunnable, 10000);
		
	}
}
