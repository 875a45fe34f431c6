/*
 * Caches a Wi-Fi list row's three views, so the adapter looks them up only once per inflated row.
 */
package com.quabelio.smartplugtr;

import android.widget.ImageView;
import android.widget.TextView;

class WiFiItemHolder {
	
	final WiFiListAdapter adapter;

	ImageView encryptionIcon;
	
	ImageView signalIcon;
	
	TextView ssidText;

	WiFiItemHolder(WiFiListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
