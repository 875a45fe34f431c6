/*
 * Runnable that ends a schedule wait. It stops the refresh spinner and closes the progress dialog,
 * and when no schedules are loaded it shows the pls_timeout_pull hint in the empty view.
 */
package com.quabelio.smartplugtr;

import android.view.View;

import digimagus.quabelio.acplug.R;

class ScheduleTimeoutTask implements Runnable
{
    final ScheduleActivity activity;

    ScheduleTimeoutTask(ScheduleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.swipeRefreshLayout.setRefreshing(false);
        this.activity.progressDialog.dismiss();
        if (this.activity.schedules.size() <= 0)
        {
            this.activity.emptyView.setVisibility(View.VISIBLE);
            this.activity.emptyView.setText(activity.getString(R.string.pls_timeout_pull));
        }
    }
}
