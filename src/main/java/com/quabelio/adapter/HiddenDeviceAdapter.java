/*
 * Binds AccountInfo items to inflated rows, caching each row's two text views in a
 * HiddenDeviceViewHolder kept as the row's tag and reusing recycled rows.
 */
package com.quabelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabelio.entities.AccountInfo;

import digimagus.quabelio.acplug.R;

import java.util.List;

/**
 * Lists accounts in their given order, marking each as chosen or not by its selected flag. Later
 * changes to the list show after notifyDataSetChanged.
 */
public class HiddenDeviceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list read as AccountInfo, kept by reference rather than copied.
     */
    private List items;

    public HiddenDeviceAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position serves as the id.
        return arg0;
    }

    /**
     * Reads the holder back from a recycled row instead of finding its views again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountInfo accountInfo = (AccountInfo) items.get(position);
        HiddenDeviceViewHolder holder;
        if (convertView == null) {
            holder = new HiddenDeviceViewHolder(this);
            // Inflated with a null parent, so the XML root's own layout parameters are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hide_device, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.chooseView = (TextView) convertView.findViewById(R.id.choose);
            convertView.setTag(holder);
        } else {
            holder = (HiddenDeviceViewHolder) convertView.getTag();
        }
        // A null name leaves whatever text the recycled row showed before.
        if (accountInfo.getName() != null) {
            holder.nameText.setText(accountInfo.getName());
        }
        // Selection is shown as the choose view's background drawable, not as text.
        if (accountInfo.selected) {
            holder.chooseView.setBackgroundResource(R.drawable.choose);
        } else {
            holder.chooseView.setBackgroundResource(R.drawable.unchoose);
        }
        return convertView;
    }

}
