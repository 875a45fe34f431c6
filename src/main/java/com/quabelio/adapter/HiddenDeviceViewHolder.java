/*
 * Holds the name and choose views of one hidden-device row, kept as its tag.
 */
package com.quabelio.adapter;

import android.widget.TextView;

class HiddenDeviceViewHolder {
	TextView nameText;
	TextView chooseView;
	final HiddenDeviceAdapter owner;
	HiddenDeviceViewHolder(HiddenDeviceAdapter owner) {
		this.owner = owner;
	}
}
