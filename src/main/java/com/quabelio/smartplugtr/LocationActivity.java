/*
 * Lets the user view, look up and save a location. setUp gets the HTTP client and settings, reads
 * the stored location and builds the loading dialog before initViews runs, because initViews needs
 * both. When no location is stored, locating starts at once. Locating and geocoding run on one
 * background thread, and results come back through GeocodeHandler. The dialog callbacks and tasks
 * are separate classes that receive this activity and use its fields, such as `visible`,
 * `pendingLocation` and `loadingDialog`.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelio.entities.ReadingInfo;
import com.quabelio.view.DialogBuilder;
import com.quabelio.view.EditTextWithDel;
import com.quabelio.view.ListSelectDialog;
import com.quabelio.view.LoadingDialog;
import com.quabelio.view.SelectConfirmListener;
import com.veldavik.aclibrary.HttpClient;
import com.veldavik.aclibrary.MessageService;

import digimagus.quabelio.acplug.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationActivity extends BaseActivity implements View.OnClickListener {

	private ImageView cancelButton;
	private TextView saveButton;
	private TextView locationLabel;
	EditTextWithDel locationEdit;
	private TextView getLocationButton;
	private TextView selectLocationButton;

	LoadingDialog loadingDialog;
	/**
	 * A single thread, so a locate task and a geocode task queue and run one after another, never
	 * together.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	public HttpClient service= null;
	DefaultSettings settingsManager =null;
	ListSelectDialog selectLocationDialog;
	List searchResults = new ArrayList();
	ReadingInfo locationInfo;
	/**
	 * Cleared at the start of every save, before a new geocode task is queued.
	 */
	String pendingLocation;

	private void initViews() {
		cancelButton = (ImageView) findViewById(R.id.cancel);
		saveButton = (TextView) findViewById(R.id.save);
		locationLabel = (TextView) findViewById(R.id.location);
		locationEdit = (EditTextWithDel) findViewById(R.id.edit_location);
		getLocationButton = (TextView) findViewById(R.id.getlocation);
		selectLocationButton = (TextView) findViewById(R.id.selectLocation);

		selectLocationButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		getLocationButton.setOnClickListener(this);

		selectLocationDialog = new ListSelectDialog(this, R.style.GroupDialog, getString(R.string.select_location));

		// no stored location yet: locate the device right away
		if("".equals(locationInfo.getLocation())) {
			loadingDialog.show();
			executor.execute(locateTask);
		}else{
			locationEdit.setText(locationInfo.getLocation());
			locationLabel.setText(locationInfo.getLocation());
		}
	}

	@Override
	void setUp(Bundle savedInstanceState) {
		setContentView(R.layout.activity_location);

		service = HttpClient.getInstance();
		settingsManager = DefaultSettings.getInstance(this);
		locationInfo =settingsManager.getLocationInfo();

		loadingDialog =new LoadingDialog(this).build(this);
		loadingDialog.setMessage(getString(R.string.positioning));

		initViews();
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	/**
	 * True when either provider is on; a missing LocationManager counts as both off.
	 */
	public boolean isLocationEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        
        boolean isGPSProviderEnabled = false;
        boolean isNetworkProviderEnabled = false;
        
        if (locationManager != null) {
        	isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        
        return isGPSProviderEnabled || isNetworkProviderEnabled;
	}

	/** The provider to locate with: GPS when it is on, else the network; null when both are off. */
	String getLocationProvider() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
	}

	SelectConfirmListener locationCallback = new LocationPickListener(this);

	DialogInterface.OnClickListener confirmListener = new LocationConfirmListener(this);

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case  R.id.save:
				// When MessageService.networkState equals 10000, saving stops with a tip and no
				// task is queued.
				if(MessageService.networkState == 10000) {
					showTipDialog(getString(R.string.tips), getString(R.string.cannot_using_internet)).setPositiveButton(R.string.ok, null).create().show();
					return;
				}
				pendingLocation =null;
				// Input made only of spaces counts as empty, so the user is asked to confirm
				// clearing the location instead of geocoding it.
				if(locationEdit.getText().toString().trim().length()<=0){
					showTipDialog(getString(R.string.tips),getString(R.string.save_location_set)).setPositiveButton(R.string.yes, new LocationClearListener(this)).setNegativeButton(R.string.cancel, null).create().show();
				}else {
					loadingDialog.show();
					executor.execute(new GeocodeRequestTask(this));
				}
				break;
			case R.id.getlocation:
				// With both providers off, the user is offered the system settings through
				// LocationSettingsListener instead of a locate attempt.
				if(isLocationEnabled()) {
					loadingDialog.show();
					executor.execute(locateTask);
				}else{
					showTipDialog(getString(R.string.tips),getString(R.string.open_location_services)).setPositiveButton(R.string.yes, new LocationSettingsListener(this)).setNegativeButton(R.string.cancel, null).create().show();
				}
				break;
			case R.id.selectLocation:
				startActivity(new Intent(this, SelectLocationActivity.class));
				break;
			case R.id.cancel:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	Handler handler = new GeocodeHandler(this);

	Runnable locateTask = new LocationFetchTask(this);

	@Override
	protected void onPause(){
		super.onPause();
		// Hides the spinner whenever the screen leaves the foreground. The queued task is not
		// cancelled and keeps running on the executor.
		loadingDialog.dismiss();
	}

	/**
	 * True between onStart and onStop.
	 */
	boolean visible = false;

	@Override
	protected void onStart(){
		super.onStart();
		visible = true;
	}

	@Override
	protected void onStop(){
		super.onStop();
		visible = false;
	}

	private DialogBuilder tipDialog;
	/**
	 * Reuses one builder: each call only sets a new title and message, and callers add buttons and
	 * then create the dialog.
	 */
	final DialogBuilder showTipDialog(String title, String message)
		{
			if (tipDialog == null) {
				tipDialog = new DialogBuilder(this);
			}
			tipDialog.setTitle(title);
			tipDialog.setMessage(message);
			return tipDialog;
		}
	}
