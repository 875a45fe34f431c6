/*
 * Builds swipe-to-reveal rows for ScheduleInfo items, with a content area and a delete menu inside
 * a horizontal scroll view. The constructor sorts the given list in place, and
 * notifyDataSetChanged sorts it again before each refresh, so rows follow ScheduleInfo's natural
 * order. getView formats the start and end times and the weekday text, then uses isExpired and
 * daysUntilNextSelected to choose the grey or green switch and the running icon. isExpired reads
 * currentTime, so setCurrentTime must be called before any row with repeat 0 is drawn. Row taps go
 * through onClick to clickListener, and the touch listener is given this adapter.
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
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ScheduleMenuAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * describeWeekdays reads this as weekdayStrings[6 - b] for mask bit b, so bit 0 is Sunday and
     * bit 6 is Saturday, which matches Calendar DAY_OF_WEEK minus 1.
     */
    public int[] weekdayStrings = {
            R.string.saturday2,
            R.string.friday2,
            R.string.thursday2,
            R.string.wednesday2,
            R.string.tuesday2,
            R.string.monday2,
            R.string.sunday2
    };
    private Context context;
    private List schedules;
    int scrollOffset = 0;
    /**
     * Pads hours and minutes to two digits, e.g. 7 becomes "07".
     */
    DecimalFormat timeFormat = new DecimalFormat("00");
    /**
     * Overwritten by every getView call, so it only names the row bound last.
     */
    ScheduleMenuViewHolder holder;
    ScheduleMenuViewHolder openHolder;
    /**
     * When set, onClick scrolls this row shut before reporting a tap.
     */
    View pressedView;
    /**
     * Null until setCurrentTime is called; isExpired reads it for every non-repeating row.
     */
    private Calendar currentTime;
    View.OnTouchListener touchListener = new ScheduleMenuTouchListener(this);
    public OnScheduleMenuClickListener clickListener;
    private int contentWidth;

    /**
     * Sorts the caller's own list in place, so its elements must be Comparable to one another.
     */
    public ScheduleMenuAdapter(Context context, List list, int contentWidth) {
        this.context = context;
        this.contentWidth = contentWidth;
        schedules = list;
        Collections.sort(schedules);
    }

    public void setClickListener(OnScheduleMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the Calendar reference it is given, so later changes to that object show on the next
     * redraw.
     */
    public void setCurrentTime(Calendar time) {
        currentTime = time;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int i) {
        return schedules.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Counts days from scheduleTime's weekday to the next weekday set in weekmask, with bit 0 as
     * Sunday. Example: scheduleTime on Tuesday (2) with Sunday and Friday set gives next 5 and
     * returns 3.
     */
    private int daysUntilNextSelected(int weekmask, Calendar scheduleTime, Calendar currentTime) {
        int selectedDay;
        // Single bit for scheduleTime's weekday, e.g. Tuesday (DAY_OF_WEEK 3) gives 4.
        int dayMask = (int) Math.pow(2, scheduleTime.get(Calendar.DAY_OF_WEEK) - 1);
        int currentDay = 0;
        int lastSelected = -1;
        List<Integer> selectedDays = new LinkedList<>();
        // Bits 0 to 6 are read in order, so selectedDays comes out ascending and currentDay ends
        // as the index of scheduleTime's weekday.
        for (int i = 0; i < 7; i++) {
            selectedDay = (int) Math.pow(2, i);
            if ((weekmask & selectedDay) > 0) {
                selectedDays.add(i);
            }

            currentDay = ((selectedDay & dayMask) > 0) ? i : currentDay;
        }

        // prev ends as the earliest selected day before today and next as the earliest after it.
        int prev = -1;
        int next = -1;

        for (int s : selectedDays) {
            if (s < currentDay) {
                prev = prev == -1 ? s : prev;
            } else if (s > currentDay) {
                next = next == -1 ? s : next;
            } else {
                lastSelected = s;
            }
        }

        // A selected day later this week comes first; otherwise one earlier in the week lands in the
        // following week. Today Wednesday (3) with prev Monday (1) gives 7 - 2 = 5.
        if (prev != -1 && next == -1) {
            // With prev 0 (Sunday) the result equals the general formula, e.g. currentDay 4 gives
            // 3.
            if (prev == 0)
                return 7 - currentDay;
            else
                return 7 - (currentDay - prev);
        } else if (next != -1)
            return next - currentDay;
        else {
            // When no other weekday is selected, this returns 0 if only that weekday is set and -1
            // for an empty mask.
            if (lastSelected != -1)
                return lastSelected - currentDay;
            else
                return -1;
        }
    }

    /**
     * Names the weekdays set in weekmask, Sunday first, or returns the single weekdays string when
     * all seven bits (127) are set. Example: 5 pads to "0000101" and gives sunday2 then tuesday2,
     * separated by a space.
     */
    private String describeWeekdays(int weekmask) {
        if (weekmask == 127) {
            return context.getString(R.string.weekdays);
        } else {
            StringBuffer weekdays = new StringBuffer();
            String t = Integer.toBinaryString(weekmask);
            StringBuilder prefix = new StringBuilder();

            // Left-pads the binary text to seven digits, so each digit position stands for a fixed
            // weekday.
            for (int i = 0; i < (7 - t.length()); ++i) {
                prefix.append("0");
            }
            t = (prefix.toString() + t).trim();
            // The leading "0" keeps weeks[i] at mask digit i - 1 (split("") gives no empty first element).
            String[] weeks = ("0" + t).split("");
            // Walking from the last digit back reads bit 0 first, so the names come out Sunday to
            // Saturday.
            for (int i = weeks.length - 1; i > 0; i--) {
                if (weeks[i].equals("1")) {
                    weekdays.append(context.getString(weekdayStrings[i - 1]));
                    weekdays.append(" ");
                }
            }
            return weekdays.toString().trim();
        }
    }

    /**
     * Tells whether a schedule's target time has passed at currentTime. The end fields are used
     * when endSecond is 1 and the start fields otherwise.
     */
    private boolean isExpired(ScheduleInfo schedule) {

        Calendar scheduleTime = Calendar.getInstance();
        // setTime is in seconds, so it is scaled to milliseconds.
        scheduleTime.setTimeInMillis(schedule.setTime * 1000L);

        int weekmask;
        int hour;
        int minutes;
        int second;

        double hourAndMinutes;

        if (schedule.endSecond == 1) {
            weekmask = schedule.endWeek;
            hour = schedule.endHour;
            minutes = schedule.endMinute;
            second = schedule.endSecond;

            // Fractional hours, e.g. 18:30 gives 18.5.
            hourAndMinutes = (double) schedule.endHour + ((double) schedule.endMinute / 60.0);
        } else {
            weekmask = schedule.startWeek;
            hour = schedule.startHour;
            minutes = schedule.startMinute;
            second = schedule.startSecond;

            hourAndMinutes = (double) schedule.startHour + ((double) schedule.startMinute / 60.0);
        }
        //是否为今天
        int currentDay = (int) Math.pow(2, currentTime.get(Calendar.DAY_OF_WEEK) - 1);

        // The same-day check runs only when startWeek is exactly today's single bit and the set
        // moment falls on today's day of year; a mask with several days always takes the interval
        // branch.
        if (schedule.startWeek == currentDay && currentTime.get(Calendar.DAY_OF_YEAR) == scheduleTime.get(Calendar.DAY_OF_YEAR)) {

            // Example: set at 9:00 (9.0) with a target of 18.5 and now 19:00 (19.0) gives expired.
            double currentHourAndMinute = (double) currentTime.get(Calendar.HOUR_OF_DAY) + ((double) currentTime.get(Calendar.MINUTE) / 60.0);
            double scheduleHourAndMinute = (double) scheduleTime.get(Calendar.HOUR_OF_DAY) + ((double) scheduleTime.get(Calendar.MINUTE) / 60.0);
            //如果在当前时间之前，才是过期的

            if (scheduleHourAndMinute < hourAndMinutes && currentHourAndMinute >= hourAndMinutes) {
                return true;
            }

        } else {
            //间隔天数
            int interval = daysUntilNextSelected(weekmask, scheduleTime, currentTime);
            // A result of -1 (empty mask) leaves the schedule not expired.
            if (interval != -1) {
                // The target is midnight of the set day, plus interval days, plus the chosen hour,
                // minutes and second; e.g. a schedule set on Monday with a Wednesday mask adds 2
                // days.
                scheduleTime.set(Calendar.MINUTE, 0);
                scheduleTime.set(Calendar.SECOND, 0);
                scheduleTime.set(Calendar.HOUR_OF_DAY, 0);
                scheduleTime.add(Calendar.DAY_OF_MONTH, interval);
                scheduleTime.add(Calendar.HOUR_OF_DAY, hour);
                scheduleTime.add(Calendar.MINUTE, minutes);
                scheduleTime.add(Calendar.SECOND, second);
                // Expired only strictly after the target instant.
                if (currentTime.getTimeInMillis() > scheduleTime.getTimeInMillis())
                    return true;
            }
        }

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleInfo schedule = (ScheduleInfo) schedules.get(position);

        // Only a fresh row is inflated and looked up; a recycled row takes its holder back from
        // its tag.
        if (convertView == null) {
            holder = new ScheduleMenuViewHolder(this);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_schedule_menu, null);
            holder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.scrollView);
            holder.menu = (LinearLayout) convertView.findViewById(R.id.menu);
            holder.content = (LinearLayout) convertView.findViewById(R.id.content);
            holder.scheduleTime = (TextView) convertView.findViewById(R.id.schedule_time);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.weeks = (TextView) convertView.findViewById(R.id.weeks);
            holder.switchView = (SwitchView) convertView.findViewById(R.id.run);
            holder.runningIcon = (ImageView) convertView.findViewById(R.id.runing);
            // Set at inflation only, because a recycled row keeps the width it already has.
            holder.content.getLayoutParams().width = contentWidth;
            convertView.setTag(holder);
        } else {
            holder = (ScheduleMenuViewHolder) convertView.getTag();
        }

        convertView.setOnTouchListener(touchListener);
        // Positions are set again on every bind because a recycled row may have shown another
        // position.
        holder.deleteButton.setTag(position);
        holder.content.setTag(position);
        holder.deleteButton.setOnClickListener(this);
        holder.content.setOnClickListener(this);
        // 12-hour text: the suffix follows the 12:00 split and hours above 12 lose 12, e.g. 14 shows
        // as "02" with "pm".
        String startAM = schedule.startHour < 12 ? "am" : "pm";
        String endAM = schedule.endHour < 12 ? "am" : "pm";

        // A fresh listener holding this position's schedule is given to the switch on every bind.
        holder.switchView.setOnStateChangedListener(new ScheduleStateChangedListener(this, schedule));

        // Each time and its am/pm appear only when its Second flag is 1, and the dash only when
        // both are. A lone end adds OFF and a lone start adds ON. Hour 0 prints as "00" am and 12
        // as "12" pm.
        holder.scheduleTime.setText(Html.fromHtml(context.getString(
                R.string.schedule_time,
                schedule.startSecond == 1 ? timeFormat.format(schedule.startHour > 12 ? schedule.startHour - 12 : schedule.startHour) + ":" + timeFormat.format(schedule.startMinute) : "",
                schedule.startSecond == 1 ? startAM : "",
                schedule.endSecond == 1 ? timeFormat.format(schedule.endHour > 12 ? schedule.endHour - 12 : schedule.endHour) + ":" + timeFormat.format(schedule.endMinute) : "",
                schedule.endSecond == 1 ? endAM : "",
                (schedule.endSecond == 1 && schedule.startSecond == 1) ? "-" : ""

        ).trim()) + " " + (schedule.endSecond == 1 && schedule.startSecond == 0 ? "OFF" : "") + (schedule.endSecond == 0 && schedule.startSecond == 1 ? "ON" : ""));

        // The weekday text comes from startWeek only; repeat 1 appends the repeat label.
        holder.weeks.setText(describeWeekdays(schedule.startWeek).trim() + (schedule.repeat == 1 ? " " + context.getString(R.string.repeat) : ""));

        // The grey look needs repeat 0, an expired target, and either a start and end pair that is
        // not running or only one of start and end. Because of the order of the checks, isExpired
        // runs only for repeat 0.
        if (schedule.repeat == 0 && isExpired(schedule) && ((schedule.startSecond == 1 && schedule.endSecond == 1 && schedule.running == 0) || (schedule.startSecond == 1 && schedule.endSecond != 1) || (schedule.startSecond != 1 && schedule.endSecond == 1))) {
            holder.runningIcon.setImageResource(R.drawable.uncurrent);
            holder.switchView.setSwitchViewType(SwitchView.SwitchViewType.SwitchViewTypeGray);
        } else {
            // The current icon shows only for a start and end pair whose running is 1.
            holder.runningIcon.setImageResource(schedule.startSecond == 1 && schedule.endSecond == 1 && schedule.running == 1 ?
                    R.drawable.current : R.drawable.uncurrent);
            holder.switchView.setSwitchViewType(SwitchView.SwitchViewType.SwitchViewTypeGreen);
        }

        // enable sets both the switch (1 on, 2 off) and the background, whatever the recycled row
        // showed.
        if (schedule.enable == 1) {
            holder.switchView.setState(true);
            holder.content.setBackgroundResource(R.drawable.light_item_bg);
        } else if (schedule.enable == 2) {
            holder.switchView.setState(false);
            holder.content.setBackgroundResource(R.drawable.light_item_grybg);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        Collections.sort(schedules);
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (pressedView != null) {
            ScheduleMenuViewHolder holder = (ScheduleMenuViewHolder) pressedView.getTag();
            holder.scrollView.smoothScrollTo(0, 0);
        }
        clickListener.onScheduleMenuClick((int) v.getTag(), v);
    }

}
