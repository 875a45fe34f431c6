/*
 * Converts an entered cost into kWh by dividing it by the device's price, and writes the result,
 * formatted by decimalFormat, into the kWh field.
 */
package com.quabelio.smartplugtr;

import com.quabelio.view.InputOverListener;

/**
 * 左右辅助
 */
class ToLeftConverter implements InputOverListener {
    final NotificationActivity activity;

    ToLeftConverter(NotificationActivity notificationActivity) {
        this.activity = notificationActivity;
    }

    @Override
    public void onInputOver() {
        // A field left empty or holding no number converts nothing.
        try {
            // Example: a cost of 5 at a price of 0.5 gives 10, shown in decimalFormat's pattern.
            this.activity.kwhInput.setText(this.activity.decimalFormat.format(Double.parseDouble(this.activity.costInput.getText().toString().trim()) / this.activity.device.getPrice()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
