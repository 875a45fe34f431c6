/*
 * Wraps three NumberPickers from pop_time_picker in a full-screen, transparent PopupWindow. The
 * constructor fixes their ranges and wires helper listeners that hold this dialog and reach its
 * picker fields. show loads a time and stores the anchor in anchorView, which
 * PickerConfirmListener hands back with the chosen values. One instance can be shown again with a
 * new time and anchor.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import digimagus.quabelio.acplug.R;

/**
 * Time picker shown as a panel at the bottom of the screen: hour (0-23), minute (0-59) and am/pm,
 * the last two kept in step with each other. Confirm hands hour, minute, meridiem (0 am, 1 pm)
 * and the anchor view to the PickCallback; a tap above the panel closes it.
 */
public class PickerDialog extends PopupWindow {

    View root;
    PickCallback callback;
    NumberPicker hourPicker;
    NumberPicker minutePicker;
    NumberPicker meridiemPicker;
    /**
     * Replaced on every show, so the confirm step always returns the anchor of the latest call.
     */
    View anchorView;

    public PickerDialog(Context context, PickCallback callback) {
        super(context);
        this.callback = callback;
        // Inflated without a parent because the PopupWindow supplies the window.
        root = LayoutInflater.from(context).inflate(R.layout.pop_time_picker, null);
        hourPicker = (NumberPicker) root.findViewById(R.id.hour);
        minutePicker = (NumberPicker) root.findViewById(R.id.minute);
        meridiemPicker = (NumberPicker) root.findViewById(R.id.meridiem);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        meridiemPicker.setMinValue(0);
        meridiemPicker.setMaxValue(1);
        // The displayed values must cover the range 0-1, so index 0 shows "am" and index 1 shows
        // "pm".
        meridiemPicker.setDisplayedValues(new String[]{"am", "pm"});
        // Each listener is named after the picker it updates: the hour picker moves am/pm and the
        // am/pm picker moves the hour.
        hourPicker.setOnValueChangedListener(new MeridiemPickerListener(this));
        meridiemPicker.setOnValueChangedListener(new HourPickerListener(this));
        root.findViewById(R.id.confirm).setOnClickListener(new PickerConfirmListener(this));
        // The popup fills the screen, so a touch outside the panel lands on this root view and
        // reaches the dismisser.
        root.setOnTouchListener(new OutsideTouchDismisser(this));

        setContentView(root);
        // With MATCH_PARENT width and height, the transparent window covers the screen and the
        // panel sits at the bottom of the layout.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable, so the pickers' text fields take input and the back key closes the popup.
        setFocusable(true);
        // Gives the popup a background drawable while the screen behind stays visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows hour (0-23) and minute; the anchor comes back in the callback, so the caller knows
     * which time was edited.
     */
    public void show(View anchor, int hour, int minute) {
        anchorView = anchor;
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
        // NumberPicker.setValue does not call change listeners, so am/pm is set here by hand. For
        // example, 14 gives 1 (pm) and 9 gives 0 (am).
        meridiemPicker.setValue(hour >= 12 ? 1 : 0);
        // The anchor only supplies the window token; the position comes from BOTTOM gravity with
        // zero offsets.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
