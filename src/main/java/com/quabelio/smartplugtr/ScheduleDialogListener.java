/*
 * Dialog button handler that closes the dialog and then asks AddGroupScheduleActivity to confirm
 * the schedule. It does the same for any button it is attached to, since which is never checked.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class ScheduleDialogListener implements DialogInterface.OnClickListener {
    final AddGroupScheduleActivity activity;

    ScheduleDialogListener(AddGroupScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        activity.confirmSchedule();

    }


}
