/*
 * Passes the items confirmed in a ListSelectDialog straight to the schedule activity's
 * applySelection; the raw List goes through without any checks.
 */
package com.quabelio.smartplugtr;

import com.quabelio.view.ListSelectDialog;
import com.quabelio.view.SelectConfirmListener;

import java.util.List;

class DeviceScheduleSelectListener implements SelectConfirmListener {

	final DeviceScheduleActivity activity;

	DeviceScheduleSelectListener(DeviceScheduleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(ListSelectDialog dialog, List result) {
		activity.applySelection(result);
	}
}
