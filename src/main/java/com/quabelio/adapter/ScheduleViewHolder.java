/*
 * Caches the views of one schedule row; getView fills it once per inflated row and stores it as
 * the row's tag, which ScheduleTouchListener and onClick read back.
 */
package com.quabelio.adapter;

import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelio.view.SwitchView;

class ScheduleViewHolder {
	HorizontalScrollView scrollView;
	LinearLayout menuView;
	LinearLayout contentView;
	TextView timeText;
	TextView weeksText;
    SwitchView runSwitch;
	ImageView deleteButton;
	ImageView runningIcon;
	final ScheduleAdapter owner;
	ScheduleViewHolder(ScheduleAdapter owner) {
		this.owner = owner;
	}
}
