/*
 * Holds the shared ScheduleManager, created when this class first initializes.
 */
package com.quabelio.smartplugtr.util;

class ScheduleManagerHolder {
    static final ScheduleManager manager = new ScheduleManager();
}
