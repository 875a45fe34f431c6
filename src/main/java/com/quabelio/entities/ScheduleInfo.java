/*
 * Stores one schedule entry as public int fields for start and end hour, minute, week and second,
 * plus repeat, enable and running values, and orders entries by time so they can be sorted.
 */
package com.quabelio.entities;

import java.io.Serializable;

public class ScheduleInfo implements Serializable, Comparable {
    public int scheduleId;
    public int index;
    public int startHour, startMinute, startWeek, startSecond;
    public int endHour, endMinute, endWeek, endSecond;
    public int repeat;
    public int enable;
    public int running;
    public long setTime;
    public int duration;
    public String label;

    // Compares the start time of a schedule whose startSecond is 1, otherwise its end time; equal times give 0.
    public int compareTime(ScheduleInfo other) {
        // Hours and minutes fold into fractional hours, so 7:30 becomes 7.5; seconds and weeks
        // play no part in the value.
        double t1 = this.startHour + this.startMinute / 60.0;
        double t2 = this.endHour + this.endMinute / 60.0;
        double t3 = other.startHour + other.startMinute / 60.0;
        double t4 = other.endHour + other.endMinute / 60.0;
        // Example: this entry starts at 8:15 with startSecond 1, giving 8.25, and the other has
        // startSecond 0 and ends at 8:10, giving about 8.17, so the result is 1.
        double mine = this.startSecond == 1 ? t1 : t2;
        double theirs = other.startSecond == 1 ? t3 : t4;
        return mine > theirs ? 1 : mine < theirs ? -1 : 0;
    }

    @Override
    public int compareTo(Object another) {
        // The raw Comparable takes an Object, and passing anything but a ScheduleInfo throws
        // ClassCastException.
        return compareTime((ScheduleInfo) another);
    }

    @Override
    public String toString() {
        return "ScheduleInfo{" +
                "id=" + scheduleId +
                ", index=" + index +
                ", start_h=" + startHour +
                ", start_m=" + startMinute +
                ", start_w=" + startWeek +
                ", start_s=" + startSecond +
                ", end_h=" + endHour +
                ", end_m=" + endMinute +
                ", end_w=" + endWeek +
                ", end_s=" + endSecond +
                ", repeat=" + repeat +
                ", enable=" + enable +
                ", running=" + running +
                ", duration=" + duration +
                ", settime=" + setTime +
                '}';
    }
}
