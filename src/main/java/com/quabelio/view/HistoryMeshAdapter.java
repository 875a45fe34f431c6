/*
 * Feeds an EditableSpinner's popup list, using the platform one-line row layout and overriding
 * only the row text.
 */
package com.quabelio.view;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of an EditableSpinner's list: one scanned network each, shown by its SSID.
 */
class HistoryMeshAdapter extends ArrayAdapter<ScanResult> {

    final EditableSpinner spinner;

    HistoryMeshAdapter(EditableSpinner editableSpinner, Context context) {
        super(context, android.R.layout.simple_list_item_1);
        spinner = editableSpinner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 has a TextView as its root, so the cast holds. The default text would
        // be ScanResult.toString(), so it is replaced with the SSID.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).SSID);
        return row;
    }
}
