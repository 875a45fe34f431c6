/*
 * Lets the user factory-reset the device named by the "serial" intent extra. onCreate looks that
 * serial up in the inherited devices map to set online, and onStart disables the reset button with
 * a toast when it is false. Tapping reset opens a yes/no dialog whose yes button goes to
 * resetConfirmListener. handleMessage then matches the device's reply against serialNumber,
 * cancels timeoutTask on handler, dismisses loadingDialog and reports success.
 */
package com.quabelio.smartplugtr;

import android.os.Message;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelio.view.DialogBuilder;
import com.quabelio.view.LoadingDialog;

import digimagus.quabelio.acplug.R;

public class ResetActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backView;
	private TextView resetView;
	LoadingDialog loadingDialog; 
	// Reset is only offered while the device is online
	boolean online = false;
	String serialNumber;
	DialogInterface.OnClickListener resetConfirmListener = 
			new ResetConfirmListener(this);
	
	Handler handler = new Handler();
	Runnable timeoutTask  = new ResetTimeoutTask(this);
	private DialogBuilder tipDialog = null;
	
	private void initViews(){
		backView = (ImageView) findViewById(R.id.back);
		resetView = (TextView) findViewById(R.id.reset);
		loadingDialog = new LoadingDialog(this).build(this); 
		backView.setOnClickListener(this);
		resetView.setOnClickListener(this);
	}
	
	/**
	 * Each call builds a fresh builder and replaces tipDialog; the caller adds buttons, then
	 * creates and shows it.
	 */
	public DialogBuilder showTipDialog(String title, String message) {
		
		tipDialog = new DialogBuilder(this);
		tipDialog.setTitle(title);
		tipDialog.setMessage(message);
		
		return tipDialog;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.reset:
			DialogBuilder dialog = showTipDialog(getString(R.string.reset), 
					getString(R.string.reset_device_tip));
			dialog.setPositiveButton(R.string.yes, resetConfirmListener)
			.setNegativeButton(R.string.no, null)
			.create()
			.show();
			break;

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		Intent in = getIntent();
		serialNumber = in.getStringExtra("serial");
		// A missing extra or an unknown serial leaves online false without ever calling
		// devices.get.
		online = serialNumber != null && devices.containsKey(serialNumber) && devices.get(serialNumber).online;
		initViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(!online) {
			Toast.makeText(this, getString(R.string.device_not_online), Toast.LENGTH_LONG).show();
			// online is fixed in onCreate, so this check sees the final value, and resetView
			// already exists because initViews ran there.
			resetView.setEnabled(false);
		}
	}

	/** 1013: the device has confirmed the reset. */
	@Override
	protected void handleMessage(Message msg) {
		// String.valueOf turns a null obj into the text "null" instead of throwing, and replies
		// for any other serial are ignored.
		if (msg.what == 1013 && String.valueOf(msg.obj).equals(serialNumber)) {
			handler.removeCallbacks(timeoutTask);
			loadingDialog.dismiss();
			Toast.makeText(this, getString(R.string.restore_factory_success), Toast.LENGTH_SHORT).show();
		}
	}
}
