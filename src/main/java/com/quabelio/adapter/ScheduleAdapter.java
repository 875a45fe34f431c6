/*
 * Feeds ScheduleInfo rows to a list view, keeping the list sorted by the items' natural order at
 * construction and in setItems. Each row shows a time range text built from start and end fields
 * and a day list read from the start week mask, and reveals a menu when swiped, with swipe state
 * shared with ScheduleTouchListener through openView, openItem and swipeOffset. Clicks on the
 * content or delete button pass the row position to the ScheduleItemListener.
 */
package com.quabelio.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelio.entities.ScheduleInfo;
import com.quabelio.view.SwitchView;

import digimagus.quabelio.acplug.R;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class ScheduleAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private int contentWidth;
    /**
     * Last horizontal scroll position seen for the touched row, read by the snap on touch end.
     */
    int swipeOffset = 0;
    private List items;
    public ScheduleItemListener listener;
    View openView;
    ScheduleViewHolder openItem;
    /**
     * Indexed by describeDays as 6 minus the mask bit, so bit 0 gives sunday2 and bit 6 gives
     * saturday2.
     */
    public int[] weekdayNames = new int[]{R.string.saturday2, R.string.friday2, R.string.thursday2, R.string.wednesday2, R.string.tuesday2, R.string.monday2, R.string.sunday2};
    /**
     * Pads hours and minutes to two digits, so 5 prints as 05.
     */
    DecimalFormat twoDigits = new DecimalFormat("00");
    View.OnTouchListener touchListener = new ScheduleTouchListener(this);

    public ScheduleAdapter(Context context, List items, int contentWidth) {
        this.context = context;
        this.items = items;
        this.contentWidth = contentWidth;
        // Sorts the caller's list in place, so its elements must be mutually comparable and the
        // caller sees the new order.
        Collections.sort(this.items);
    }

    /**
     * Turns a seven-bit day mask into day names, lowest bit first. Example: week 5 is binary 101,
     * padded to 0000101; its ones sit at digits 4 and 6, giving weekdayNames[6] then
     * weekdayNames[4], sunday2 then tuesday2. Week 0 gives an empty string, and 0x7f, all seven
     * bits set, gives the weekdays string alone.
     */
    private String describeDays(int week) {
        String str = "";
        if (week == 0x7f) {
            str = context.getString(R.string.weekdays);
        } else {
            StringBuffer _sb = new StringBuffer();
            String weeks = "";
            String _str = Integer.toBinaryString(week);
            int strlen = _str.length();
            // Left-pads with zeros to seven digits; a mask that already has seven or more digits
            // is left as is.
            for (int i = 0; i < (7 - strlen); i++) {
                weeks = weeks + "0";
            }
            weeks = weeks + _str;
            weeks = weeks.trim();

            // The leading "0" keeps arr[i] at mask digit i - 1 (split("") gives no empty first element).
            String[] arr = ("0" + weeks).split("");
            for (int i = arr.length - 1; i > 0; i--) {
                if (arr[i].equals("1")) {
                    _sb.append(context.getString(weekdayNames[i - 1]));
                    _sb.append(" ");
                }
            }
            // trim drops the space after the last name.
            str = _sb.toString().trim();
        }
        return str;
    }

    /**
     * Closes the last touched row, then passes the clicked view's position tag; the content and
     * the delete button both route here, so the listener tells them apart by the view, and it must
     * be set first.
     */
    @Override
    public void onClick(View view) {
        if (this.openView != null) {
            ScheduleViewHolder holder = (ScheduleViewHolder) openView.getTag();
            holder.scrollView.smoothScrollTo(0, 0);
        }
        listener.onItemClick((Integer) view.getTag(), view);
    }

    public void setListener(ScheduleItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
        // Sorted here too, so positions handed to the listener follow the sorted order.
        Collections.sort(this.items);
        notifyDataSetChanged();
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
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleInfo scheduleInfo = (ScheduleInfo) items.get(position);
        ScheduleViewHolder holder;
        if (convertView == null) {
            holder = new ScheduleViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_schedule, null);
            holder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.scrollView);
            holder.menuView = (LinearLayout) convertView.findViewById(R.id.menu);
            holder.contentView = (LinearLayout) convertView.findViewById(R.id.content);
            holder.timeText = (TextView) convertView.findViewById(R.id.schedule_time);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.weeksText = (TextView) convertView.findViewById(R.id.weeks);
            holder.runSwitch = (SwitchView) convertView.findViewById(R.id.run);
            holder.runningIcon = (ImageView) convertView.findViewById(R.id.runing);
            holder.contentView.getLayoutParams().width = contentWidth;
            convertView.setTag(holder);
        } else {
            holder = (ScheduleViewHolder) convertView.getTag();
        }
        // Set on every bind on the whole row, whose tag is the holder.
        convertView.setOnTouchListener(this.touchListener);

        holder.deleteButton.setTag(position);
        holder.contentView.setTag(position);
        holder.deleteButton.setOnClickListener(this);
        holder.contentView.setOnClickListener(this);

        int startHour = scheduleInfo.startHour;
        int endHour = scheduleInfo.endHour;
        String startSuffixTip = "am";
        String endSuffixTip = "am";
        // Converts to 12-hour form: 12 stays 12 with pm, 13 becomes 1 pm, and 0 stays 00 with am;
        // start 13:05 prints as 01:05 pm, and the end hour follows the same rules.
        if (startHour >= 12 && startHour != 0) {
            startSuffixTip = "pm";
            if (startHour > 12) {
                startHour = startHour - 12;
            }
        }
        if (endHour >= 12 && endHour != 0) {
            endSuffixTip = "pm";
            if (endHour > 12) {
                endHour = endHour - 12;
            }
        }
        String startTimeStr = "";
        String endTimeStr = "";
        // startSecond and endSecond act as flags: only a value of 1 shows that end's time and
        // suffix, and the dash appears only when both are 1.
        startTimeStr += scheduleInfo.startSecond == 1 ? (twoDigits.format(startHour) + ":" + twoDigits.format(scheduleInfo.startMinute)) : "";
        endTimeStr += scheduleInfo.endSecond == 1 ? (twoDigits.format(endHour) + ":" + twoDigits.format(scheduleInfo.endMinute)) : "";
        String startSuffix = scheduleInfo.startSecond == 1 ? startSuffixTip : "";
        String endSuffix = scheduleInfo.endSecond == 1 ? endSuffixTip : "";
        String separator = scheduleInfo.endSecond == 1 && scheduleInfo.startSecond == 1 ? "-" : "";
        String timeStr = context.getString(R.string.schedule_time, startTimeStr, startSuffix, endTimeStr, endSuffix, separator);
        timeStr = timeStr.trim();
        String offWord = "";
        String onWord = "";
        // A single set end adds a word: only an end time adds OFF, only a start time adds ON.
        offWord += (scheduleInfo.endSecond == 1 && scheduleInfo.startSecond == 0) ? "OFF" : "";
        onWord += (scheduleInfo.endSecond == 0 && scheduleInfo.startSecond == 1) ? "ON" : "";

        // Concatenating the Spanned from fromHtml keeps only its plain text, with the markup of
        // the schedule_time string parsed away.
        holder.timeText.setText(Html.fromHtml(timeStr) + " " + offWord + onWord);
        // The repeat label is appended only when repeat is 1.
        holder.weeksText.setText(describeDays(scheduleInfo.startWeek) + (scheduleInfo.repeat == 1 ? (" " + context.getString(R.string.repeat)) : ""));
        return convertView;
    }

}
