/*
 * Holds one list row's name, selection mark and icon views, so GroupDeviceAdapter can refill
 * recycled rows without looking the views up again.
 */
package com.quabelio.smartplugtr;

import android.widget.ImageView;
import android.widget.TextView;

class GroupDeviceViewHolder {
	TextView name;
	TextView choose;
	ImageView icon;
	final GroupDeviceAdapter adapter;

	GroupDeviceViewHolder(GroupDeviceAdapter adapter){
		this.adapter = adapter;
	}
}
