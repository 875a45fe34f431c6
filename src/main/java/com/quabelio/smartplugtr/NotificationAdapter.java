/*
 * Backs the notification list, with one row per NotificationMsg. Each row shows a device icon
 * chosen by the message title, the channel as the name, an event text taken from the activity's
 * eventNames, and the value from getIcon as the date. Rows are recycled through a
 * NotificationViewHolder stored in the view's tag.
 */
package com.quabelio.smartplugtr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelio.entities.NotificationMsg;

import digimagus.quabelio.acplug.R;

import java.util.List;

/**
 * 所有通知内容适配器
 */
class NotificationAdapter extends BaseAdapter {
    final MoreNotificationActivity activity;
    private Context context;
    /**
     * Each element is cast to NotificationMsg in getView, so the list must hold only that type.
     */
    private List messages;

    public NotificationAdapter(MoreNotificationActivity moreNotificationActivity, Context context, List list) {
        this.activity = moreNotificationActivity;
        this.messages = list;
        this.context = context;
    }

    /**
     * Swaps in a new list and triggers a redraw; the list is held as given, so later changes to it
     * appear on the next redraw.
     */
    public void setMessages(List list) {
        this.messages = list;
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return this.messages.size();
    }

    public Object getItem(int i) {
        return this.messages.get(i);
    }

    public long getItemId(int i) {
        // Position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        NotificationViewHolder notificationViewHolder;
        // A new row is inflated and its views are looked up once; recycled rows reuse the holder
        // from their tag.
        if (view == null) {
            notificationViewHolder = new NotificationViewHolder(this.activity);
            view = LayoutInflater.from(this.context).inflate(R.layout.item_notification_msg, null);
            notificationViewHolder.icon = (ImageView) view.findViewById(R.id.notification_icon);
            notificationViewHolder.name = (TextView) view.findViewById(R.id.notification_name);
            notificationViewHolder.message = (TextView) view.findViewById(R.id.notification_msg);
            notificationViewHolder.date = (TextView) view.findViewById(R.id.notification_date);
            view.setTag(notificationViewHolder);
        } else {
            notificationViewHolder = (NotificationViewHolder) view.getTag();
        }
        NotificationMsg notificationMsg = (NotificationMsg) this.messages.get(i);
        // A null title leaves the icon untouched, so a recycled row keeps its previous icon.
        if (notificationMsg.getTitle() != null) {
            if (notificationMsg.getTitle().equals("150002100301") || notificationMsg.getTitle().equals("180001100301")) {
                notificationViewHolder.icon.setImageResource(R.mipmap.icon_plug);
            } else if (notificationMsg.getTitle().equals("150002100401")) {
                notificationViewHolder.icon.setImageResource(R.mipmap.wifi_bulb);
            } else if (notificationMsg.getTitle().equals("150002100601") || notificationMsg.getTitle().equals("180001100701")) {
                notificationViewHolder.icon.setImageResource(R.mipmap.wifi_levellamp);
            } else if (notificationMsg.getTitle().equals("150002100501") || notificationMsg.getTitle().equals("180001100501")) {
                notificationViewHolder.icon.setImageResource(R.mipmap.wifi_lamp);
            } else if (notificationMsg.getTitle().equals("180001100402") || notificationMsg.getTitle().equals("180001100202") || notificationMsg.getTitle().equals("180001100203") || notificationMsg.getTitle().equals("180001100204")) {
                notificationViewHolder.icon.setImageResource(R.mipmap.wifi_bulb_ct);
            } else {
                notificationViewHolder.icon.setImageResource(R.mipmap.wifi_bulb);
            }
        }
        if (notificationMsg.getChannel() != null) {
            notificationViewHolder.name.setText(notificationMsg.getChannel());
        }
        // The sound field holds the event type as a number.
        int eventType = Integer.parseInt(notificationMsg.getSound());
        // Only types 1 to 5 are shown, as eventNames[type - 1]; for example "3" shows
        // eventNames[2] plus "!". Other numbers leave the old text.
        if (eventType <= 5 && eventType - 1 >= 0) {
            notificationViewHolder.message.setText(this.activity.eventNames[eventType - 1] + "!");
        }
        if (notificationMsg.getIcon() != null) {
            notificationViewHolder.date.setText(notificationMsg.getIcon());
        }
        return view;
    }
}
