package com.quabelio.view;

import android.view.View;

/**
 * Callback interface when a time is selected in the PickerDialog.
 */
public interface PickCallback {

    /**
     * PickerConfirmListener passes the hour, minute and meridiem picker values, then the anchor
     * view.
     */
    void onPick(int hour, int minute, int meridiem, View view);
}
