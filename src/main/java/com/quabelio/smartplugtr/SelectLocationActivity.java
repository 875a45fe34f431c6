/*
 * Only shows the location-choosing layout and adds no behaviour of its own.
 */
package com.quabelio.smartplugtr;

import android.app.Activity;
import android.os.Bundle;

import digimagus.quabelio.acplug.R;

public class SelectLocationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooselocation);
	}
}
