/*
 * Converts an entered kWh value into a cost by multiplying it by the device's price, and writes
 * the result, formatted by decimalFormat, into the cost field.
 */
package com.quabelio.smartplugtr;

import com.quabelio.view.InputOverListener;

class ToRightConverter implements InputOverListener {
    final NotificationActivity activity;

    ToRightConverter(NotificationActivity notificationActivity) {
        this.activity = notificationActivity;
    }

    @Override
    public void onInputOver() {
        // A field left empty or holding no number converts nothing.
        try {
            // Example: 10 kWh at a price of 0.5 gives 5, shown in decimalFormat's pattern.
            this.activity.costInput.setText(this.activity.decimalFormat.format(Double.parseDouble(this.activity.kwhInput.getText().toString().trim()) * this.activity.device.getPrice()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
