/*
 * HistoryItemClickListener calls it after filling the SSID, before the list closes.
 */
package com.quabelio.view;

import android.net.wifi.ScanResult;

/**
 * Told the network picked from an EditableSpinner's list.
 */
public interface OnSpinnerItemClickListener {
    void onItemClick(ScanResult scanResult);
}
