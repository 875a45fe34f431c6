/*
 * Holds both the spinner and its popup, so a single click can update the input, notify the
 * spinner's listener and close the list.
 */
package com.quabelio.view;

import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Puts the clicked network's SSID into the spinner's input, tells the spinner's item listener and
 * closes the list.
 */
class HistoryItemClickListener implements AdapterView.OnItemClickListener {

    final EditableSpinner spinner;
    final PopupWindow popup;

    HistoryItemClickListener(EditableSpinner editableSpinner, PopupWindow popupWindow) {
        spinner = editableSpinner;
        popup = popupWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScanResult result = spinner.adapter.getItem(position);
        // The text is set before the listener runs, so the listener already sees the picked SSID
        // in the input.
        spinner.inputText.setText(result.SSID);
        if (spinner.itemClickListener != null) {
            spinner.itemClickListener.onItemClick(result);
        }
        popup.dismiss();
    }
}
