/*
 * Feeds the activity's scan results into a list, one row per ScanResult. It reads wifiList live,
 * so the count and items follow whatever the activity holds. Each row shows the SSID, a signal
 * icon chosen from the RSSI, and a lock icon for networks whose encryption type is neither unknown
 * nor ESS.
 */
package com.quabelio.smartplugtr;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavik.aclibrary.WiFiManagementAPI.WiFiEncryptionType;

import digimagus.quabelio.acplug.R;

class WiFiListAdapter extends BaseAdapter {

	final ChooseWiFiActivity activity;

	private Context context;
	
	public WiFiListAdapter(ChooseWiFiActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count comes from the activity's live list, so after changing that list the activity
		// must call notifyDataSetChanged.
		return activity.wifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.wifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View currView, ViewGroup parent) {
		ScanResult sr = activity.wifiList.get(position);
		WiFiItemHolder itemHolder;
		// Rows are inflated once and then reused; the holder stored in the view's tag avoids
		// repeated findViewById calls.
		if(currView==null) {
			itemHolder = new WiFiItemHolder(this);
			currView = LayoutInflater.from(context).inflate(R.layout.item_choose_wifi, null);
			itemHolder.ssidText = (TextView) currView.findViewById(R.id.wifi_name);
			itemHolder.encryptionIcon = (ImageView) currView.findViewById(R.id.encryption);
			itemHolder.signalIcon = (ImageView) currView.findViewById(R.id.wifi_signal);
			currView.setTag(itemHolder);
		} else {
			itemHolder = (WiFiItemHolder) currView.getTag();
		}
		itemHolder.ssidText.setText(sr.SSID);
		// Level is in dBm, where higher is stronger. For example, -40 shows full, -60 two bars,
		// -70 one bar, and -75 or lower none; exactly -45 falls to two bars.
		if(sr.level > -45) {
			itemHolder.signalIcon.setImageResource(R.drawable.ic_wifi_full);
		} else if(sr.level > -65) {
			itemHolder.signalIcon.setImageResource(R.drawable.ic_wifi_2);
		} else if(sr.level > -75) {
			itemHolder.signalIcon.setImageResource(R.drawable.ic_wifi_1);
		} else {
			itemHolder.signalIcon.setImageResource(R.drawable.ic_wifi_0);
		}
		
		// Open networks hide the lock with INVISIBLE rather than GONE, so the icon keeps its space
		// and rows stay aligned.
		if (BaseActivity.wifiApi.getEncryptionType(sr.capabilities) == WiFiEncryptionType.WiFi_TYPE_UNKNOWN
          || BaseActivity.wifiApi.getEncryptionType(sr.capabilities) == WiFiEncryptionType.WiFi_TYPE_ESS) {
			itemHolder.encryptionIcon.setVisibility(View.INVISIBLE);
        } else {
        	itemHolder.encryptionIcon.setVisibility(View.VISIBLE);
        }
		return currView;
	}
}
