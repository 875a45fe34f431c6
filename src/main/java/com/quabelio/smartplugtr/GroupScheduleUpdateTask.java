/*
 * Completes a group schedule submission on AddGroupScheduleActivity. It closes the progress dialog
 * and cancels the pending timeoutTask. It then either reports an offline group and leaves the
 * screen open, or shifts the schedule by timeOffset, saves it under groupId and finishes.
 */
package com.quabelio.smartplugtr;

import digimagus.quabelio.acplug.R;

class GroupScheduleUpdateTask implements Runnable {

    final AddGroupScheduleActivity activity;

    GroupScheduleUpdateTask(final AddGroupScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressDialog.dismiss();
        activity.handler.removeCallbacks(activity.timeoutTask);

        if (activity.groupOffline) {

            activity.createDialog(activity.getString(R.string.tips),
                    activity.getString(R.string.group_offonline)).setPositiveButton(R.string.yes, null).create().show();

        } else {

            // shift hours by the offset and roll the day settings over midnight
            activity.schedule.startHour = activity.schedule.startHour + activity.timeOffset;
            // E.g. startHour 22 with timeOffset 3 gives 25, so the start days move forward through
            // nextDays and the hour becomes 1. One adjustment keeps the hour within 0 to 23 only
            // for sums from -24 to 47.
            if (activity.schedule.startHour >= 24) {
                activity.schedule.startDays = activity.nextDays(activity.schedule.startDays);
                activity.schedule.startHour = activity.schedule.startHour - 24;
            } else if (activity.schedule.startHour < 0) {
                activity.schedule.startDays = activity.previousDays(activity.schedule.startDays);
                activity.schedule.startHour = activity.schedule.startHour + 24;
            }
            activity.schedule.endHour = activity.schedule.endHour + activity.timeOffset;
            if (activity.schedule.endHour >= 24) {
                activity.schedule.endDays = activity.nextDays(activity.schedule.endDays);
                activity.schedule.endHour = activity.schedule.endHour - 24;
            } else if (activity.schedule.endHour < 0) {
                activity.schedule.endDays = activity.previousDays(activity.schedule.endDays);
                activity.schedule.endHour = activity.schedule.endHour + 24;
            }
            // The schedule is changed in place, so running this task twice would shift it twice.
            BaseActivity.database.saveSchedule(activity.schedule, activity.groupId);
            activity.finish();
        }
    }
}
