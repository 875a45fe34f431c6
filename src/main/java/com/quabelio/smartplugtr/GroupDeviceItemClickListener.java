/*
 * Toggles a device's selection when its row is tapped and refreshes the list. It then recomputes
 * allSelected and the select-all label, so the button offers unselect all only when every device
 * is chosen.
 */
package com.quabelio.smartplugtr;

import android.view.View;
import android.widget.AdapterView;

import com.quabelio.entities.DeviceInfo;

import digimagus.quabelio.acplug.R;

class GroupDeviceItemClickListener implements AdapterView.OnItemClickListener {
	final GroupDeviceActivity activity;

	GroupDeviceItemClickListener(GroupDeviceActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.deviceList.get(position).setSelected(!activity.deviceList.get(position).isSelected());
		activity.deviceAdapter.notifyDataSetChanged();
		// Starts by assuming all devices are selected and clears the flag at the first unselected
		// one; an empty list leaves it true.
		activity.allSelected = true;
		for (DeviceInfo device : activity.deviceList) {
			if (!device.isSelected()) {
				activity.allSelected = false;
				activity.selectAllView.setText(R.string.select_all);
				break;
			}
		}
		if (activity.allSelected) {
			activity.selectAllView.setText(R.string.unselect_all);
		}

	}
}
