package com.quabelio.smartplugtr;

import com.quabelio.view.InputOverListener;

class ToRightConverter implements InputOverListener {
    final NotificationActivity activity;

    ToRightConverter(NotificationActivity notificationActivity) {
        this.activity = notificationActivity;
    }

    @Override
    public void onInputOver() {
        this.activity.costInput.setText(this.activity.decimalFormat.format(Double.parseDouble(this.activity.kwhInput.getText().toString().trim()) * this.activity.device.getPrice()));
    }
}
