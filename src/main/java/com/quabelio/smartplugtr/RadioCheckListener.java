/*
 * Keeps exactly one of the notification screen's two inputs editable, based on the selected radio
 * button. rb1 enables the kWh field and rb2 enables the cost field.
 */
package com.quabelio.smartplugtr;

import android.widget.RadioGroup;

import digimagus.quabelio.acplug.R;

/**
 * 单选辅助
 */
class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    final NotificationActivity activity;

    RadioCheckListener(NotificationActivity notificationActivity) {
        this.activity = notificationActivity;
    }

    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.rb1:
                this.activity.kwhInput.setEnabled(true);
                this.activity.costInput.setEnabled(false);
                return;
            case R.id.rb2:
                this.activity.kwhInput.setEnabled(false);
                this.activity.costInput.setEnabled(true);
                return;
            // Other ids change neither input.
            default:
                return;
        }
    }
}
