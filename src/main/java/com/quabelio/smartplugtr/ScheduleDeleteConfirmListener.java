package com.quabelio.smartplugtr;

import android.content.DialogInterface;

import digimagus.quabelio.acplug.R;

class ScheduleDeleteConfirmListener implements DialogInterface.OnClickListener
{
    final ScheduleActivity activity;
    final StringBuffer content;
    
    ScheduleDeleteConfirmListener(final ScheduleActivity activity, final StringBuffer content)
    {
        this.activity = activity;
        this.content = content;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
        this.activity.createProgressDialog(this.activity.getString(R.string.delete_schedule)).show();
        this.activity.deleteSchedules(this.activity.deviceAddress, this.content.toString());
    }
}
