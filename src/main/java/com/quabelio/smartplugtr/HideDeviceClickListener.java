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
			for (AccountInfo info : activity.itemList) {
				if (info.verified) {
					activity.hideDevice(info);
					AppState.needRefresh = true;
					
				}
			}
			activity.finish();
			break;
		case R.id.select_all:
			if (!activity.itemList.isEmpty()) {
				if (activity.allChecked) {
					for (AccountInfo item : activity.itemList) {
						item.verified = false;
					}
					activity.allChecked = false;
					activity.selectAllButton.setText(R.string.select_all);
				} else {
					for (AccountInfo item : activity.itemList) {
						item.verified = true;
					}
					activity.allChecked = true;
					activity.selectAllButton.setText(R.string.unselect_all);
				}
				activity.listAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	

}
