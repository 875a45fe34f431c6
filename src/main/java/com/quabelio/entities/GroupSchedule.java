/*
 * Fields only, with no checks; DatabaseManager stores the times as minutes of the day and does not
 * keep endDays.
 */
package com.quabelio.entities;

import java.io.Serializable;

/**
 * A schedule of a group (AddGroupScheduleActivity, table schedule): on and off time, their day
 * masks (bit 0 = Sunday .. bit 6 = Saturday), whether each time is set (1) and repeat (1).
 */
public class GroupSchedule implements Serializable {
    public int startHour, startMinute, startDays, startEnable;
    public int endHour, endMinute, endDays, endEnable;
    public int repeat;
}
