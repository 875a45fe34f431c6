/*
 * Renders the dialog's items as rows showing each StatusRecord's label, with a selected or
 * unselected background on the status view. Every method reads dialog.items afresh, so replacing
 * the list shows on the next notifyDataSetChanged.
 */
package com.quabelio.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabelio.entities.StatusRecord;

import digimagus.quabelio.acplug.R;

class SelectListAdapter extends BaseAdapter {

    final ListSelectDialog dialog;

    SelectListAdapter(ListSelectDialog listselectdialog) {
        dialog = listselectdialog;
    }

    public int getCount() {
        return dialog.items.size();
    }

    public Object getItem(int i) {
        return dialog.items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // Items must be StatusRecord instances, or this cast throws ClassCastException.
        StatusRecord record = (StatusRecord) dialog.items.get(i);
        SelectItemViewHolder holder;
        // New rows are inflated without a parent and cache their views in the tag. Recycled rows
        // reuse them.
        if (view == null) {
            view = LayoutInflater.from(dialog.context).inflate(R.layout.item_dialogmode, null);
            holder = new SelectItemViewHolder(dialog);
            holder.titleView = (TextView) view.findViewById(R.id.dialog_title);
            holder.statView = (TextView) view.findViewById(R.id.dialog_stat);
            view.setTag(holder);
        } else {
            holder = (SelectItemViewHolder) view.getTag();
        }
        holder.titleView.setText(record.getLabel());
        // The background is set on every bind, so a recycled row never keeps another record's
        // state.
        holder.statView.setBackgroundResource(record.isActive() ? R.drawable.dialog_selected
                : R.drawable.dialog_unselect);
        return view;
    }
}
