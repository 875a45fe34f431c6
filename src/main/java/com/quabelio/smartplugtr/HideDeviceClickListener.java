/*
 * Handles the hide-device screen's buttons. Done hides every selected entry, flags AppState for
 * refresh and closes the screen; select all flips every entry between selected and unselected.
 */
package com.quabelio.smartplugtr;

import android.view.View;

import com.quabelio.entities.AccountInfo;
import com.quabelio.smartplugtr.util.AppState;

import digimagus.quabelio.acplug.R;

class HideDeviceClickListener implements View.OnClickListener {
	final HideDeviceActivity activity;
	HideDeviceClickListener(HideDeviceActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.done:
			for (AccountInfo info : activity.devices) {
				if (info.selected) {
					activity.hideDevice(info);
					// Set inside the loop, so the flag is raised only when at least one entry was
					// hidden.
					AppState.needRefresh = true;
					
				}
			}
			activity.finish();
			break;
		case R.id.select_all:
			// An empty list leaves the flag and the button text unchanged.
			if (!activity.devices.isEmpty()) {
				if (activity.allSelected) {
					for (AccountInfo item : activity.devices) {
						item.selected = false;
					}
					activity.allSelected = false;
					activity.selectAllButton.setText(R.string.select_all);
				} else {
					for (AccountInfo item : activity.devices) {
						item.selected = true;
					}
					activity.allSelected = true;
					activity.selectAllButton.setText(R.string.unselect_all);
				}
				activity.deviceAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	

}
