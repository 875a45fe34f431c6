/*
 * Adapts the popup's shared countries list into rows showing name and currency. A letter header
 * appears only on the first row of each letter group, found by matching each row's section key
 * against the first row with the same initial.
 */
package com.quabelio.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import digimagus.quabelio.acplug.R;

class CountryAdapter extends BaseAdapter {

	final CountryPickerPopup popup;

	CountryAdapter(CountryPickerPopup countrypickerpopup) {
		popup = countrypickerpopup;
	}

	/**
	 * Scans linearly for the first row whose upper-cased letter starts with character code i, or
	 * returns -1. getView calls it for every row, so each bind costs O(n).
	 */
	public int getPositionForSection(int i) {
		for (int j = 0; j < getCount(); j++) {
			String s = ((Country) popup.countries.get(j)).letter;
			char c = s.toUpperCase().charAt(0);
			if (c == i) {
				return j;
			}
		}

		return -1;
	}

	public int getCount() {
		return popup.countries.size();
	}

	public Object getItem(int i) {
		return popup.countries.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		CountryViewHolder countryviewholder;
		// New rows are inflated and cache their three labels in the view tag. Recycled rows take
		// the labels back from that tag.
		if (view == null) {
			countryviewholder = new CountryViewHolder(this);
			view = LayoutInflater.from(popup.context).inflate(
					R.layout.item_country, null);
			countryviewholder.countryName = (TextView) view
					.findViewById(R.id.country);
			countryviewholder.currencyName = (TextView) view
					.findViewById(R.id.currency);
			countryviewholder.letterLabel = (TextView) view
					.findViewById(R.id.tvLetter);
			view.setTag(countryviewholder);
		} else {
			countryviewholder = (CountryViewHolder) view.getTag();
		}
		// Row i starts a group when the first row with its initial is i itself. For example,
		// letters A, A, B put headers on rows 0 and 2 only.
		int j = getPositionForSection(popup.getSectionForPosition(i));

		if (i == j) {
			countryviewholder.letterLabel.setVisibility(View.VISIBLE);
			countryviewholder.letterLabel
					.setText(((Country) popup.countries.get(i)).letter);
		} else {
			countryviewholder.letterLabel.setVisibility(View.GONE);
		}
		countryviewholder.countryName
				.setText(((Country) popup.countries.get(i)).name);
		countryviewholder.currencyName
				.setText(((Country) popup.countries.get(i)).currency);
		return view;
	}
}
