/*
 * Caches the child views of one device row so rebinding skips repeated lookups; getView fills it
 * once per inflated row and stores it as the row's tag, where the touch listener and onClick read
 * it.
 */
package com.quabelio.adapter;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DeviceViewHolder {
	HorizontalScrollView scrollView;
	LinearLayout contentView;
	TextView titleText;
	TextView powerText;
	LinearLayout menuView;
	ImageView settingButton;
	ImageView deleteButton;
	ImageView stateIcon;
	RelativeLayout rightPanel;
	ImageView deviceIcon;
	TextView timeLeftText;
	View tipsUpgradeView;
	ImageView tx315Icon;
	final DeviceAdapter owner;
	DeviceViewHolder(DeviceAdapter owner) {
		this.owner = owner;
	}
}
