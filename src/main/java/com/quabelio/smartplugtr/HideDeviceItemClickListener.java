/*
 * Toggles one entry's selection on tap, refreshes the list, and recomputes allSelected so the
 * select-all button reads unselect all only when every entry is selected.
 */
package com.quabelio.smartplugtr;

import android.view.View;
import android.widget.AdapterView;

import com.quabelio.entities.AccountInfo;

import digimagus.quabelio.acplug.R;

class HideDeviceItemClickListener implements AdapterView.OnItemClickListener {
	final HideDeviceActivity activity;
	HideDeviceItemClickListener(HideDeviceActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.devices.get(position).selected = !activity.devices.get(position).selected;
		activity.deviceAdapter.notifyDataSetChanged();
		// Starts true and stops at the first unselected entry, which also restores the select all
		// label.
		activity.allSelected = true;
		for (AccountInfo item : activity.devices) {
			if (!item.selected) {
				activity.allSelected = false;
				activity.selectAllButton.setText(R.string.select_all);
				break;
			}
		}
		if (activity.allSelected) {
			activity.selectAllButton.setText(R.string.unselect_all);
		}
	}

}
