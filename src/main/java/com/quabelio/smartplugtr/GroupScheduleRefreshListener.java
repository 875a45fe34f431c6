/*
 * Pull-to-refresh handler that stops the spinner at once without reloading anything. The list is
 * reloaded in onResume.
 */
package com.quabelio.smartplugtr;

import android.support.v4.widget.SwipeRefreshLayout;

class GroupScheduleRefreshListener implements
		SwipeRefreshLayout.OnRefreshListener {
	
	final GroupScheduleActivity activity;
	
	GroupScheduleRefreshListener(GroupScheduleActivity activity){
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshLayout.setRefreshing(false);
	}

}
