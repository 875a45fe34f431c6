/*
 * Confirm handler that deletes a device's selected schedules once the user agrees, showing a
 * progress dialog first.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

import digimagus.quabelio.acplug.R;

class ScheduleDeleteConfirmListener implements DialogInterface.OnClickListener
{
    final ScheduleActivity activity;
    final StringBuffer ids;
    
    ScheduleDeleteConfirmListener(final ScheduleActivity activity, final StringBuffer ids)
    {
        this.activity = activity;
        this.ids = ids;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
        this.activity.createProgressDialog(this.activity.getString(R.string.delete_schedule)).show();
        // The id buffer is read only now, so ids appended after the listener was built are
        // included; the address is likewise read from the activity at click time.
        this.activity.deleteSchedules(this.activity.deviceAddress, this.ids.toString());
    }
}
