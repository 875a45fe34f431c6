/*
 * Feeds device rows to a list view, each a horizontally scrolling row whose content is fixed to a
 * given width and whose menu is reached by swiping. getView binds an item's icon, power, RF icon,
 * state icon, background and timer text, and tags each clickable child with its position so
 * onClick can look the item up and pass it to the DeviceClickListener. Swipe state lives in
 * openView, openHolder and scrollOffset, shared with DeviceTouchListener. setItems schedules a
 * delayed redraw on a worker thread that reaches the list through DeviceRefreshHandler.
 */
package com.quabelio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;

import digimagus.quabelio.acplug.R;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DeviceAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Width in pixels forced onto each inflated row's content view, taken from the constructor's
     * contentWidth.
     */
    private int itemWidth;
    /**
     * Raw list read as DeviceInfo; a click looks its item up here by the position tag written at
     * the last bind.
     */
    private List items;
    private boolean hideMode;
    /**
     * Must be set before any row is clicked, since onClick calls it without a null check.
     */
    public DeviceClickListener listener;
    /**
     * Row last touched, set by DeviceTouchListener on down, up or cancel; onClick and the next
     * down scroll it closed.
     */
    View openView;
    /**
     * Holder of the row currently snapped open, or null; the next touch closes it before anything
     * else.
     */
    DeviceViewHolder openHolder;
    /**
     * Built with the no-argument Handler constructor, so the adapter must be created on a thread
     * with a Looper, and that thread runs the redraw.
     */
    Handler handler = new DeviceRefreshHandler(this);
    private ScheduledExecutorService scheduler;
    /**
     * Last horizontal scroll position seen for the touched row, compared with half the menu width
     * to decide open or closed.
     */
    int scrollOffset = 0;
    /**
     * One listener serves all rows, since it reads each row's holder from the touched view's tag.
     */
    View.OnTouchListener touchListener = new DeviceTouchListener(this);

    /**
     * Keeps the given list by reference, so outside changes to it show after notifyDataSetChanged.
     */
    public DeviceAdapter(Context context, List items, int contentWidth, boolean hideMode) {
        this.context = context;
        this.itemWidth = contentWidth;
        this.items = items;
        this.hideMode = hideMode;
    }

    /**
     * The five tagged children of a row land here: settings, delete, right panel, content and RF
     * icon. The last touched row is scrolled closed first, then the item at the view's position
     * tag goes to the listener with the view itself, which tells the buttons apart.
     */
    @Override
    public void onClick(View view) {
        if (this.openView != null) {
            DeviceViewHolder holder = (DeviceViewHolder) openView.getTag();
            holder.scrollView.smoothScrollTo(0, 0);
        }
        listener.onItemClick((DeviceInfo) items.get((Integer) view.getTag()), view);
    }

    public void setListener(DeviceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the list and tells the list view at once, so it never lays out against an untold count;
     * a further refresh follows 400 ms later via the handler. A further call within that window
     * shuts down the old executor with its pending refresh, so a burst of calls ends in one refresh.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The task only posts an empty message; the redraw itself runs on the handler's thread,
        // not the executor's.
        scheduler.schedule(new DeviceRefreshTask(this), 400, TimeUnit.MILLISECONDS);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids follow positions rather than devices.
        return arg0;
    }

    /**
     * Reuses convertView when given, finding child views once and caching them in a
     * DeviceViewHolder stored as the row's tag, which DeviceTouchListener and onClick read back.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceInfo dev = (DeviceInfo) items.get(position);
        DeviceViewHolder holder;
        if (convertView == null) {
            holder = new DeviceViewHolder(this);
            // Inflated with a null parent, so the XML root's own layout parameters are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_menu, null);
            holder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.scrollView);
            holder.contentView = (LinearLayout) convertView.findViewById(R.id.content);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.powerText = (TextView) convertView.findViewById(R.id.power);
            holder.menuView = (LinearLayout) convertView.findViewById(R.id.menu);
            holder.settingButton = (ImageView) convertView.findViewById(R.id.setting);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.device_state);
            holder.rightPanel = (RelativeLayout) convertView.findViewById(R.id.right);
            holder.timeLeftText = (TextView) convertView.findViewById(R.id.timeleft);
            holder.tipsUpgradeView = convertView.findViewById(R.id.tipsUpgrade);
            holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.tx315Icon = (ImageView) convertView.findViewById(R.id.tx315);
            // Set once per inflated row; a recycled row keeps that width.
            holder.contentView.getLayoutParams().width = itemWidth;
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        // Reset on each bind because a recycled row may come from any item.
        holder.stateIcon.setVisibility(View.VISIBLE);
        if (dev != null) {
            if (dev.getLabel() != null) {
                holder.titleText.setText(dev.getLabel());
            }
            // Type codes only pick the icon; 100301 alone shows the power text, filled from
            // dev.power, and any other unmatched non-null code falls to the bulb icon.
            if (dev.getDevType() != null) {
                if (dev.getDevType().equals("100301")) {
                    holder.deviceIcon.setImageResource(R.mipmap.icon_plug);
                    holder.powerText.setVisibility(View.VISIBLE);
                    holder.powerText.setText(context.getString(R.string.power, String.valueOf(dev.power)));
                } else if (dev.getDevType().equals("100401")) {
                    holder.deviceIcon.setImageResource(R.mipmap.wifi_bulb);
                    holder.powerText.setVisibility(View.GONE);
                } else if (dev.getDevType().equals("100601") || dev.getDevType().equals("100701")) {
                    holder.deviceIcon.setImageResource(R.mipmap.wifi_levellamp);
                    holder.powerText.setVisibility(View.GONE);
                } else if (dev.getDevType().equals("100501")) {
                    holder.deviceIcon.setImageResource(R.mipmap.wifi_lamp);
                    holder.powerText.setVisibility(View.GONE);
                } else if (dev.getDevType().equals("100302")) {
                    holder.deviceIcon.setImageResource(R.mipmap.icon_plug);
                    holder.powerText.setVisibility(View.GONE);
                } else if (dev.getDevType().equals("100202") || dev.getDevType().equals("100402")
                        || dev.getDevType().equals("100203") || dev.getDevType().equals("100204")) {
                    holder.deviceIcon.setImageResource(R.mipmap.wifi_bulb_ct);
                    holder.powerText.setVisibility(View.GONE);
                } else {
                    holder.deviceIcon.setImageResource(R.mipmap.wifi_bulb);
                    holder.powerText.setVisibility(View.GONE);
                }
            }

            // Shown only when the device reports an RF outlet (1).
            if (dev.getRfOutlet() == 1) {
                holder.tx315Icon.setVisibility(View.VISIBLE);
            } else {
                holder.tx315Icon.setVisibility(View.GONE);
            }

            if (hideMode) {
                holder.deleteButton.setImageResource(R.mipmap.item_hide);
            } else {
                holder.deleteButton.setImageResource(R.mipmap.item_delete);
            }
            holder.rightPanel.setEnabled(true);
            // Position tags are rewritten on every bind so a recycled row's children point at the
            // item now shown.
            holder.settingButton.setTag(position);
            holder.deleteButton.setTag(position);
            holder.rightPanel.setTag(position);
            holder.contentView.setTag(position);
            holder.tx315Icon.setTag(position);
            // The touch listener sits on the whole row, whose tag is the holder, not a position.
            convertView.setOnTouchListener(this.touchListener);
            holder.settingButton.setOnClickListener(this);
            holder.deleteButton.setOnClickListener(this);
            holder.rightPanel.setOnClickListener(this);
            holder.contentView.setOnClickListener(this);
            holder.tx315Icon.setOnClickListener(this);

            // notifiable, or an online device with a switch still unanswered (activated), shows the
            // sending look; otherwise the state.
            if (dev.notifiable || (dev.activated && dev.online)) {
                View msgIcon = holder.rightPanel.findViewById(R.id.send_msg);
                msgIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.mipmap.icon_activated);
                convertView.setBackgroundResource(R.drawable.light_item_bg);
                holder.timeLeftText.setVisibility(View.INVISIBLE);
            } else if (!dev.activated || !dev.online) {
                if (dev.online) {//设备在线
                    if (dev.state == 1) {//开
                        // An on device shows the operating icon while drawing power above 0 and
                        // the plug-on icon otherwise; any state other than 1 counts as off.
                        holder.stateIcon.setImageResource(dev.power > 0 ? R.mipmap.icon_operating : R.mipmap.icon_plugon);
                    } else {//关
                        holder.stateIcon.setImageResource(R.mipmap.icon_plugoff);
                    }
                } else {
                    // Writes 0 into the list's item itself, so later binds of this device show no
                    // power.
                    dev.power = 0;
                    holder.stateIcon.setImageResource(R.mipmap.icon_plugoffline);
                }
                convertView.setBackgroundResource(dev.online ? R.drawable.light_item_bg : R.drawable.light_item_grybg);
                // Shown only for online devices with time left. remaining 125 fills the string
                // with 2 and 5; timerAction 0 picks the off label, and priority 2 picks the pause
                // drawable.
                if (dev.remaining > 0 && dev.online) {
                    holder.timeLeftText.setVisibility(View.VISIBLE);
                    holder.timeLeftText.setText(context.getString(R.string.timeleft, String.valueOf(dev.remaining / 60), String.valueOf(dev.remaining % 60), dev.timerAction == 0? context.getString(R.string.off) :context.getString(R.string.on)));
                    Drawable left = context.getResources().getDrawable(dev.priority == 2 ? R.drawable.pause1 : R.drawable.timer);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first; with empty bounds nothing would show.
                    left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                    holder.timeLeftText.setCompoundDrawables(left, null, null, null);
                } else {
                    holder.timeLeftText.setVisibility(View.INVISIBLE);
                }
                // The sending icon is hidden again here since a recycled row may have shown it.
                View msgIcon = holder.rightPanel.findViewById(R.id.send_msg);
                msgIcon.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

}
