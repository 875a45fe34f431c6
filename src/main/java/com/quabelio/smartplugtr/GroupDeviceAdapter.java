/*
 * List adapter for choosing the devices of a group. It reads rows straight from the activity's
 * deviceList, so callers change that list and then call notifyDataSetChanged. Each row shows a
 * name, a selected or unselected mark, and an icon picked from the device type code.
 */
package com.quabelio.smartplugtr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;

import digimagus.quabelio.acplug.R;

class GroupDeviceAdapter extends BaseAdapter {

	private Context context;
	final GroupDeviceActivity activity;

    /**
     * The context is used only to inflate rows; all data comes from the activity.
     */
    public GroupDeviceAdapter(GroupDeviceActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return activity.deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceInfo d = activity.deviceList.get(position);
		GroupDeviceViewHolder holder;
		// A recycled row reuses the view holder stored in its tag, which avoids repeated
		// findViewById lookups; a new row is inflated and tagged once.
		if (convertView == null) {
			holder = new GroupDeviceViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_add, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.device_name);
			holder.choose = (TextView) convertView.findViewById(R.id.choose);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.device_icon);
			convertView.setTag(holder);
		} else {
			holder = (GroupDeviceViewHolder) convertView.getTag();
		}
		// Falls back to the serial number when the device has no label.
		holder.name.setText(d.getLabel() == null ? d.getSerialNumber() : d
				.getLabel());
		holder.choose.setBackgroundResource(d.isSelected() ? R.drawable.choose
				: R.drawable.unchoose);
		// Icons are chosen by exact string match on the type code. Several codes share one icon,
		// and any code not listed gets the plain bulb icon.
		if (d.getDevType().equals("100301")) {
			holder.icon.setImageResource(R.mipmap.icon_plug);
		} else if (d.getDevType().equals("100401")) {
			holder.icon.setImageResource(R.mipmap.wifi_bulb);
		} else if (d.getDevType().equals("100701") || d.getDevType().equals("100601")) {
			holder.icon.setImageResource(R.mipmap.wifi_levellamp);
		} else if (d.getDevType().equals("100501")) {
			holder.icon.setImageResource(R.mipmap.wifi_lamp);
		} else if (d.getDevType().equals("100302")) {
			holder.icon.setImageResource(R.mipmap.icon_plug);
		} else if (d.getDevType().equals("100402") || d.getDevType().equals("100202")
				|| d.getDevType().equals("100203") || d.getDevType().equals("100204")) {
			holder.icon.setImageResource(R.mipmap.wifi_bulb_ct);
		} else {
			holder.icon.setImageResource(R.mipmap.wifi_bulb);
		}
		return convertView;
	}
}
