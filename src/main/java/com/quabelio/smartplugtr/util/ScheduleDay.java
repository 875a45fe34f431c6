/*
 * One weekday's slice of a schedule, built by ScheduleManager: switch-on and switch-off hour and
 * minute, flags that say whether each time is active, and the schedule index as deviceId.
 */
package com.quabelio.smartplugtr.util;

class ScheduleDay {
    public int deviceId;
    public int day;
    public int onHour;
    public int onMinute;
    public int offHour;
    public int offMinute;
    public int enabled;
    public int offEnabled;
    /**
     * ScheduleManager fills onEnabled from startSecond, offEnabled from endSecond and enabled from
     * repeat.
     */
    public int onEnabled;
    final ScheduleManager owner;

    public ScheduleDay(ScheduleManager schedulemanager, int deviceId, int day, int onHour, int onMinute, int offHour, int offMinute, int enabled, 
    		int onEnabled, int offEnabled) {
            super();
            owner = schedulemanager;
            this.deviceId = deviceId;
            this.day = day;
            this.onHour = onHour;
            this.onMinute = onMinute;
            this.offHour = offHour;
            this.offMinute = offMinute;
            this.enabled = enabled;
            this.onEnabled = onEnabled;
            this.offEnabled = offEnabled;
    }
}
