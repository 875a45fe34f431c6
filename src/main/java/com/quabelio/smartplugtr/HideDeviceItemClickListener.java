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
		activity.itemList.get(position).verified = !activity.itemList.get(position).verified;
		activity.listAdapter.notifyDataSetChanged();
		activity.allChecked = true;
		for (AccountInfo item : activity.itemList) {
			if (!item.verified) {
				activity.allChecked = false;
				activity.selectAllButton.setText(R.string.select_all);
				break;
			}
		}
		if (activity.allChecked) {
			activity.selectAllButton.setText(R.string.unselect_all);
		}
	}

}
