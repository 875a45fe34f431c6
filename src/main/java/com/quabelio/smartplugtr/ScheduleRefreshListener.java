/*
 * Handles a pull-to-refresh on the schedule screen. When the network state equals 10000, it shows
 * the connect-to-network prompt and stops. Otherwise it resets the empty view, leaves edit mode,
 * sets loadState to 2 and looks the device up again. It then either stops with a not-online toast,
 * or sends command 4 and posts the timeout runnable for 10 seconds.
 */
package com.quabelio.smartplugtr;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Toast;

import com.quabelio.entities.DeviceInfo;
import com.veldavik.aclibrary.MessageService;

import digimagus.quabelio.acplug.R;

class ScheduleRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    final ScheduleActivity activity;

    ScheduleRefreshListener(ScheduleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onRefresh()
    {
        if(MessageService.networkState == 10000)
        {
            this.activity.createDialog(null, this.activity.getString(R.string.connect_to_network)).setPositiveButton(R.string.yes, null).create().show();
            // Each early exit clears the spinner itself, since the refresh layout keeps showing it
            // until setRefreshing(false).
            this.activity.swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if(this.activity.schedules.isEmpty())
        {
            this.activity.emptyView.setVisibility(View.VISIBLE);
            this.activity.emptyView.setText(activity.getString(R.string.create_schedule));
        }
        else
        {
            this.activity.emptyView.setVisibility(View.GONE);
        }
        this.activity.editMode = false;
        this.activity.adapter.notifyDataSetChanged();
        this.activity.loadState = 2;
        // Read again from the shared map, so the online check sees the current entry rather than
        // an earlier one.
        this.activity.device = BaseActivity.devices.get(activity.deviceAddress);
        if((this.activity.device == null) || (!this.activity.device.online))
        {
            Toast.makeText(activity, activity.getString(R.string.device_not_online), Toast.LENGTH_SHORT).show();
            this.activity.swipeRefreshLayout.setRefreshing(false);
            return;
        }
        else
        {
            this.activity.sendCommand(this.activity.device, 4);
            activity.timeoutHandler.postDelayed(activity.timeoutRunnable, 10000L);
        }
    }
}
