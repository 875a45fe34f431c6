/*
 * ScheduleMenuAdapter reports row taps with their tagged position; onMessage carries text.
 */
package com.quabelio.adapter;

import android.view.View;

public interface OnScheduleMenuClickListener {
    void onScheduleMenuClick(int position,View v);
    void onMessage(String msg);
}
