/*
 * Screen for editing a device's price, country and currency, working on the DeviceInfo found by
 * serial in the shared devices map. setupActivity sets the layout, reads the serial from the
 * intent and builds the views, the country picker and the loading dialog, all of which onStart
 * then uses. onStart fills the fields from the device; when the device has no country, it shows
 * the loading dialog and runs a location task on the executor instead. Save checks the fields,
 * writes country, currency and price onto the device and stores it through the database before
 * closing.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.view.Country;
import com.quabelio.view.CountryPickerPopup;
import com.quabelio.view.CountrySelectListener;
import com.quabelio.view.LoadingDialog;

import digimagus.quabelio.acplug.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CostActivity extends BaseActivity implements View.OnClickListener,
		CountrySelectListener {

	/**
	 * Shown while the location task runs; built in setupActivity.
	 */
	LoadingDialog loadingDialog;
	/* package */TextView countryText;
	/* package */TextView currencyText;
	private CountryPickerPopup countryPicker = null;
	private ImageView cancelButton;
	private TextView saveButton;
	private EditText costInput;
	/**
	 * Set only by a choice in the country picker; save prefers it over the text shown.
	 */
	private Country selectedCountry;
	private String deviceSerial;
	private DeviceInfo device;
	/**
	 * Keeps at least two and at most six decimals. For example, 0.1 shows as "0.10" and 0.1234567
	 * as "0.123457". The point is '.' in every locale, as save reads the text with parseDouble.
	 */
	DecimalFormat priceFormat = new DecimalFormat("0.00####", new DecimalFormatSymbols(Locale.ROOT));

	private void initViews() {

		countryText = (TextView) findViewById(R.id.countryNO);
		currencyText = (TextView) findViewById(R.id.currencyNO);
		costInput = (EditText) findViewById(R.id.cost);
		cancelButton = (ImageView) findViewById(R.id.cancel);
		saveButton = (TextView) findViewById(R.id.save);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		countryText.setOnClickListener(this);
		currencyText.setOnClickListener(this);
		costInput.addTextChangedListener(costWatcher);
		costInput.setFilters(new InputFilter[]{costFilter});
	}

	@Override
	protected void handleMessage(Message message) {

	}

	/**
	 * The watcher, the handler and the input filter are each built with this activity.
	 */
	TextWatcher costWatcher = new CostTextWatcher(this);
	Handler handler = new CostActivityHandler(this);
	InputFilter costFilter = new DecimalInputFilter(this);

	@Override
	public void onCountrySelected(Country country, View flagView) {
		// Remembers the choice for save and shows its name and currency.
		this.selectedCountry = country;
		countryText.setText(country.name);
		currencyText.setText(country.currency);
	}

	@Override
	public void onClick(View btn) {
		switch (btn.getId()) {
		// Both fields open the same picker from the bottom of the main layout.
		case R.id.countryNO:
			countryPicker.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.currencyNO:
			countryPicker.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.cancel:
			CostActivity.this.finish();
			break;
		case R.id.save:
			try {
				String costText = costInput.getText().toString().trim();
				String countryValue = countryText.getText().toString().trim();
				// An empty price with an empty country, and an empty country alone, each get their
				// own dialog. An empty price with a country set falls through to parseDouble,
				// which throws on "" and shows the illegal-cost dialog.
				if (costText.isEmpty() && countryValue.isEmpty()) {
					createDialog(null, getString(R.string.cost_empty)).setPositiveButton(R.string.yes, null)
							.create().show();
					return;
				} else if (countryValue.isEmpty()) {
					createDialog(null, getString(R.string.country_empty)).setPositiveButton(R.string.yes, null)
							.create().show();
					return;
				}
				// The price is read first, so a refused price leaves country and currency as they were.
				Double price = Double.parseDouble(costText);
				if (selectedCountry != null) {
					device.setCurrency(selectedCountry.currency);
					device.setCountry(selectedCountry.name);
				} else if (!"".equals(countryText.getText().toString())) {
					device.setCurrency(currencyText.getText().toString());
					device.setCountry(countryText.getText().toString());
				}
				// This is the map entry that onStart also read into device, so country, currency
				// and price end up on that entry before it is saved.
				devices.get(deviceSerial).setPrice(price);
				database.saveDevice(devices.get(deviceSerial));
				CostActivity.this.finish();
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
				createDialog(null, getString(R.string.coat_illegal)).setPositiveButton(R.string.yes, null)
						.create().show();
				return;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reads the device each time the screen starts, relying on deviceSerial and loadingDialog
		// from setupActivity.
		device = devices.get(deviceSerial);
		if (device.getCountry() == null || "".equals(device.getCountry())) {
			loadingDialog.show();
			// Execute location task
			executor
					.execute(new CostActivityLocationTask(this));
		} else {
			countryText.setText(device.getCountry() == null ? "" : device
					.getCountry());
			currencyText.setText(device.getCurrency() == null ? "" : device
					.getCurrency());
		}
		// A zero price is shown only as the hint "0.00", which leaves the field empty; any other
		// price is filled in, e.g. 2.5 as "2.50".
		if (device.getPrice() == 0) {
			costInput.setHint(priceFormat.format((device.getPrice())));
		} else {
			costInput.setText(priceFormat.format((device.getPrice())));
		}

	}

	/** The phone's last known position (GPS, else network), or null. */
	Location getLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	protected void setupActivity(Bundle savedInstanceState) {
		// The layout is set before initViews looks up its views.
		setContentView(R.layout.activity_cost);
		Intent intent = getIntent();
		deviceSerial = intent.getStringExtra("serial");
		initViews();
		countryPicker = new CountryPickerPopup(this);
		loadingDialog = new LoadingDialog(this).build(this);
		loadingDialog.setMessage(getString(R.string.positioning));
	}

}
