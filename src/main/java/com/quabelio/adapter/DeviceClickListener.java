/*
 * Callback given a clicked row's DeviceInfo and the child view pressed.
 */
package com.quabelio.adapter;

import android.view.View;

import com.quabelio.entities.DeviceInfo;

public interface DeviceClickListener {
    void onItemClick(DeviceInfo dev, View view);
}
