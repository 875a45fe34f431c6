/*
 * Holds one timer's name and id, its start and end hour and minute, and its start and end times as
 * longs, in a Serializable bean with plain accessors.
 */
package com.quabelio.entities;

import java.io.Serializable;

public class TimerInfo implements Serializable {
    private int timerId;
    private int startHour, endHour;
    private int startMinute, endMinute;
    private long startTime, endTime;
    private String name;

    public TimerInfo() {
    }

    /**
     * Leaves timerId, startMinute and endMinute at 0, so callers that need the minutes must set
     * them afterwards with setStartMinute and setEndMinute.
     */
    public TimerInfo(int startHour, int endHour, long startTime, long endTime, String name) {
        super();
        // The hour fields and the long times are stored independently, so nothing keeps startHour
        // consistent with startTime or requires start to come before end.
        this.startHour = startHour;
        this.endHour = endHour;
        this.startTime = startTime;
        this.endTime = endTime;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTimerId(int timerId) {
        this.timerId = timerId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getStartMinute() {
        return startMinute;
    }
}
