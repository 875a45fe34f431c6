package com.quabelio.smartplugtr;

import android.support.v4.widget.SwipeRefreshLayout;

class ScheduleRefreshListener implements
		SwipeRefreshLayout.OnRefreshListener {
	
	final GroupScheduleActivity activity;
	
	ScheduleRefreshListener(GroupScheduleActivity activity){
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshLayout.setRefreshing(false);
	}

}
