/*
 * Caches the four row views of one notification item so getView skips findViewById on recycled
 * rows.
 */
package com.quabelio.smartplugtr;

import android.widget.ImageView;
import android.widget.TextView;

class NotificationViewHolder {
    final MoreNotificationActivity activity;
    ImageView icon;
    TextView date;
    TextView name;
    TextView message;
    NotificationViewHolder(MoreNotificationActivity moreNotificationActivity) {
        this.activity = moreNotificationActivity;
    }
}
