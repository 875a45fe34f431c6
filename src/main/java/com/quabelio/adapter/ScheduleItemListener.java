/*
 * Callback given a clicked schedule row's position and the view pressed.
 */
package com.quabelio.adapter;

import android.view.View;

public interface ScheduleItemListener {
    void onItemClick(int i,View view);
}
