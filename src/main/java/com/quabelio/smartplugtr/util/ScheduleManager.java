/*
 * Checks a schedule against a set of other schedules and returns one text line for each schedule
 * that clashes with it. Each schedule's weekday bitmask is expanded into one ScheduleDay per set
 * day. findConflicts then compares the current schedule's days with the same, previous and next
 * day of every other schedule. An on time later than the off time is treated as a window that ends
 * the next day. Each call resets the shared instance maps, so calls on the shared instance must
 * not overlap.
 */
package com.quabelio.smartplugtr.util;

import android.content.Context;

import com.quabelio.entities.ScheduleInfo;

import digimagus.quabelio.acplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScheduleManager {
    /**
     * Maps day number to ScheduleDay for the schedule being checked.
     */
    Map currentDays;
    /**
     * Maps schedule index to that schedule's own day map.
     */
    Map allDevicesDays;
    /**
     * Maps each clashing index to itself, so each clash is reported once.
     */
    Map conflictIds;
    DecimalFormat timeFormat;
    /**
     * Maps a position in the seven-character bitmask string to a day number. Position 0, bit 64,
     * is day 6, labeled Sat; position 6, bit 1, is day 0, labeled Sun.
     */
    int dayValues[] = {
            6, 5, 4, 3, 2, 1, 0
    };
    String dayNames[] = {
            "Sat", "Fri", "Thu", "Wed", "Tue", "Mon", "Sun"
    };

    /**
     * The shared instance is created when ScheduleManagerHolder is first initialized.
     */
    public static final ScheduleManager getInstance() {
        return ScheduleManagerHolder.manager;
    }

    public ScheduleManager() {
        currentDays = null;
        allDevicesDays = null;
        conflictIds = null;
        timeFormat = new DecimalFormat("00");
    }

    /**
     * Example: startWeek 65 is "1000001", which sets positions 0 and 6, so days 6 and 0 get
     * entries. A value of 128 or more gives a longer string, and only its first seven characters
     * are read.
     */
    private Map buildDayMap(ScheduleInfo dev, Map m) {
        String devBinaries = padBinary(Integer.toBinaryString(dev.startWeek));
        for (int weekBitIndex = 0; weekBitIndex < 7; weekBitIndex++) {
            if (devBinaries.charAt(weekBitIndex) == '1') {
                int day = dayValues[weekBitIndex];
                m.put(day, new ScheduleDay(this, dev.index, dayValues[weekBitIndex], dev.startHour, dev.startMinute, dev.endHour, dev.endMinute, dev.repeat, dev.startSecond, dev.endSecond));
            }
        }

        return m;
    }

    private Map findConflicts(Map conflicts) {
        ScheduleDay curDay;
        for (Iterator iterator1 = currentDays.values().iterator(); iterator1.hasNext();
            ) {
            curDay = (ScheduleDay) iterator1.next();
            // Times become fractional hours, so 18:30 is 18.5. When both times are enabled and off
            // precedes on, 24 is added, so 22:00–02:00 becomes 22 to 26.
            double cur_on = curDay.onHour + curDay.onMinute / 60D;
            double cur_off = curDay.offHour + curDay.offMinute / 60D;
            if (cur_off < cur_on && curDay.onEnabled == 1 && curDay.offEnabled == 1) {
                cur_off += 24D;
            }
            for (Iterator iterator = allDevicesDays.values().iterator(); iterator.hasNext();) {
                Map d = (Map) iterator.next();
                // Neighbour days wrap around the week: the day before 0 is 6, and the day after 6
                // is 0.
                ScheduleDay d0 = (ScheduleDay) d.get(curDay.day == 0 ? 6 : curDay.day - 1);
                ScheduleDay d1 = (ScheduleDay) d.get(curDay.day);
                ScheduleDay d2 = (ScheduleDay) d.get(curDay.day != 6 ? curDay.day + 1 : 0);
                // The other schedule's previous day matters only if its window crosses midnight.
                // Its end, now on today's clock, is compared with the current day. Example: d0
                // 22:00–03:00 gives d0_off 3, which lies in a current window of 2 to 5, so it
                // clashes.
                if (d0 != null) {
                    double d0_on = d0.onHour + d0.onMinute / 60D;
                    double d0_off = d0.offHour + d0.offMinute / 60D;
                    if (d0.onEnabled == 1 && d0.offEnabled == 1 && d0_off < d0_on) {
                        if (curDay.onEnabled == 1 && curDay.offEnabled == 1) {
                            if (d0_off >= cur_on && d0_off <= cur_off) {
                                conflicts.put(Integer.valueOf(d0.deviceId), Integer.valueOf(d0.deviceId));
                            }
                        } else if (curDay.onEnabled != 1 || d0_off < cur_on) {
                            if (curDay.offEnabled == 1 && d0_off >= cur_off) {
                                conflicts.put(Integer.valueOf(d0.deviceId), Integer.valueOf(d0.deviceId));
                            }

                        } else {
                            conflicts.put(Integer.valueOf(d0.deviceId), Integer.valueOf(d0.deviceId));
                        }
                    }
                }
                // cur_off above 24 means the current window runs into the next day; subtracting 24
                // puts its end on that day's clock, e.g. 26 → 2, for this check only.
                if (d2 != null && cur_off > 24D && curDay.offEnabled == 1) {
                    double next_off = cur_off - 24D;
                    double d2_on = d2.onHour + d2.onMinute / 60D;
                    double d2_off = d2.offHour + d2.offMinute / 60D;
                    if (d2.onEnabled == 1 && d2.offEnabled == 1) {
                        // && binds before ||. Example: for current 22:00–03:00, next_off is 3, and
                        // d2 01:00–05:00 clashes because 3 ≥ 1 with the current on time enabled.
                        if (next_off >= d2_on && next_off <= d2_off && curDay.onEnabled == 0 || curDay.onEnabled == 1 && next_off >= d2_on) {
                            conflicts.put(Integer.valueOf(d2.deviceId), Integer.valueOf(d2.deviceId));

                        }
                    } else if (d2.onEnabled == 1) {
                        if (curDay.onEnabled == 1 && d2_on <= next_off) {
                            conflicts.put(Integer.valueOf(d2.deviceId), Integer.valueOf(d2.deviceId));
                        }
                    } else if (d2.offEnabled == 1 && curDay.onEnabled == 1 && d2_off <= next_off) {
                        conflicts.put(Integer.valueOf(d2.deviceId), Integer.valueOf(d2.deviceId));
                    }
                }
                // d1 is the other schedule on the same day, and the two windows share one clock
                // from here.
                if (d1 == null) {
                    continue;
                }
                double d1_on = d1.onHour + d1.onMinute / 60D;
                double d1_off = d1.offHour + d1.offMinute / 60D;
                // Unlike cur_off, d1_off gets 24 added whenever off precedes on, even if one of
                // d1's times is disabled.
                if (d1_off < d1_on) {
                    d1_off += 24D;
                }
                if (d1.onEnabled == 1 && d1.offEnabled == 1) {
                    // When both windows are complete, they overlap if either one's start or end
                    // lies inside the other, ends included. Example: 8 to 12 against 11 to 14
                    // clashes.
                    if (curDay.onEnabled == 1 && curDay.offEnabled == 1 && (cur_on >= d1_on && cur_on <= d1_off || cur_off >= d1_on && cur_off <= d1_off || d1_on >= cur_on && d1_on <= cur_off || d1_off >= cur_on && d1_off <= cur_off)) {
                        conflicts.put(Integer.valueOf(d1.deviceId), Integer.valueOf(d1.deviceId));
                    } else if (curDay.onEnabled == 1 && cur_on >= d1_on && cur_on <= d1_off || curDay.offEnabled == 1 && cur_off >= d1_on && cur_off <= d1_off) {
                        conflicts.put(Integer.valueOf(d1.deviceId), Integer.valueOf(d1.deviceId));
                    }
                } else if (d1.onEnabled == 1 || d1.offEnabled == 1) {
                    if (curDay.onEnabled == 1 && curDay.offEnabled == 1) {
                        // d1 has one time enabled, and that time must fall inside the current
                        // window. The off-time test uses > on cur_on, so an off time equal to
                        // cur_on does not count.
                        if (d1.onEnabled == 1 && d1_on >= cur_on && d1_on <= cur_off || d1.offEnabled == 1 && d1_off > cur_on && d1_off <= cur_off) {
                            conflicts.put(Integer.valueOf(d1.deviceId), Integer.valueOf(d1.deviceId));
                        }
                    } else if (curDay.onEnabled == 1 && (d1.onEnabled == 1 && cur_on == d1_on || d1.offEnabled == 1 && cur_on == d1_off)) {
                        conflicts.put(Integer.valueOf(d1.deviceId), Integer.valueOf(d1.deviceId));

                    } else if (curDay.offEnabled == 1 && (d1.onEnabled == 1 && cur_off == d1_on || d1.offEnabled == 1 && cur_off == d1_off)) {
                        conflicts.put(Integer.valueOf(d1.deviceId), Integer.valueOf(d1.deviceId));

                    }
                }
            }

        }

        return conflicts;
    }

    /**
     * Expands every other schedule the same way as buildDayMap, keyed by ScheduleInfo.index.
     */
    private Map buildAllDays(Map allDays, Map allDevices) {
        for (Iterator iterator = allDevices.values().iterator(); iterator.hasNext();) {
            ScheduleInfo dev = (ScheduleInfo) iterator.next();
            String devBinaries = padBinary(Integer.toBinaryString(dev.startWeek));
            Map map = new HashMap();
            for (int weekBitIndex = 0; weekBitIndex < 7; weekBitIndex++) {
                if (devBinaries.charAt(weekBitIndex) == '1') {
                    int day = dayValues[weekBitIndex];
                    map.put(day, new ScheduleDay(this, dev.index, dayValues[weekBitIndex], dev.startHour, dev.startMinute, dev.endHour, dev.endMinute, dev.repeat, dev.startSecond, dev.endSecond));
                }
            }

            allDays.put(dev.index, map);
        }

        return allDays;
    }

    /**
     * Left-pads with zeros to seven characters, e.g. "101" becomes "0000101"; a longer string is
     * returned unchanged.
     */
    String padBinary(String devBinaries) {
        String binaries = devBinaries;
        for (int l = binaries.length(); l < 7; l = binaries.length()) {
            binaries = (new StringBuffer()).append("0").append(binaries).toString();
        }
        return binaries;
    }

    /**
     * The "update" action removes the current schedule's own index from the caller's allDevices
     * map, so it is not compared with itself. allDevices must map Integer index to ScheduleInfo,
     * because clashes are looked up by ScheduleDay.deviceId. An empty map returns an empty list.
     */
    public List getConflictDescriptions(Context context, String action, ScheduleInfo curDevice, Map allDevices) {
        List conflictDescriptions = new ArrayList();
        currentDays = new HashMap();
        allDevicesDays = new HashMap();
        conflictIds = new HashMap();
        if ("update".equals(action)) {
            allDevices.remove(Integer.valueOf(curDevice.index));
        }
        if (allDevices.isEmpty()) {
            return conflictDescriptions;
        }
        currentDays = buildDayMap(curDevice, currentDays);
        allDevicesDays = buildAllDays(allDevicesDays, allDevices);
        // conflictIds is a HashMap, so the lines come back in no guaranteed order.
        conflictIds = findConflicts(conflictIds);
        ScheduleInfo conflict;
        String weekDays;
        // Each line is appended in the update clause, after the body sets conflict and weekDays. A time
        // shows only when its flag is 1, e.g. "[08:05 - 18:30Mon Fri ]".
        for (Iterator iterator = conflictIds.values().iterator(); iterator.hasNext(); conflictDescriptions.add((new StringBuilder()).append("[").append(conflict.startSecond == 1 ? (new StringBuilder()).append(timeFormat.format(conflict.startHour)).append(":").append(timeFormat.format(conflict.startMinute)).toString() : "").append(" - ").append(conflict.endSecond != 1 ? "" : (new StringBuilder()).append(timeFormat.format(conflict.endHour)).append(":").append(timeFormat.format(conflict.endMinute)).toString()).append(weekDays).append("]").toString())) {
            Integer cIdx = (Integer) iterator.next();
            conflict = (ScheduleInfo) allDevices.get(cIdx);
            String devBinaries = padBinary(Integer.toBinaryString(conflict.startWeek));
            // 127 sets all seven bits, so the whole week becomes the single weekdays string.
            if (conflict.startWeek == 127) {
                weekDays = context.getString(R.string.weekdays);
            } else {
                weekDays = "";
                for (int weekBitIndex = 0; weekBitIndex < 7; weekBitIndex++) {
                    if (devBinaries.charAt(weekBitIndex) == '1') {
                        // Each name is prepended, so scanning from Sat to Sun gives Sun-first
                        // order. Example: Fri at position 1, then Mon at position 5, gives "Mon
                        // Fri ".
                        weekDays = (new StringBuilder()).append(dayNames[weekBitIndex]).append(" ").append(weekDays).toString();
                    }
                }

            }
        }

        return conflictDescriptions;
    }
}
