/*
 * Gives the swipe logic a row's scrollView and menu without new lookups: the touch listener opens
 * a row by scrolling it the menu's full width and closes it by scrolling back to 0.
 */
package com.quabelio.adapter;

import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelio.view.SwitchView;

/**
 * Caches one schedule row's subviews. It is stored as the row's tag and read back by the touch
 * listener and onClick.
 */
class ScheduleMenuViewHolder {
    final ScheduleMenuAdapter adapter;
    LinearLayout content;
    ImageView deleteButton;
    LinearLayout menu;
    SwitchView switchView;
    ImageView runningIcon;
    HorizontalScrollView scrollView;
    TextView scheduleTime;
    TextView weeks;

    ScheduleMenuViewHolder(ScheduleMenuAdapter scheduleMenuAdapter) {
        adapter = scheduleMenuAdapter;
    }
}
