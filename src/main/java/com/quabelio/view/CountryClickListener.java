/*
 * Reports the tapped country and its row view to the popup's select listener, then dismisses the
 * popup.
 */
package com.quabelio.view;

import android.view.View;
import android.widget.AdapterView;

class CountryClickListener implements android.widget.AdapterView.OnItemClickListener {

    final CountryPickerPopup popup;

    CountryClickListener(CountryPickerPopup countrypickerpopup) {
        popup = countrypickerpopup;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // The position indexes popup.countries directly, so the list must show countries in that
        // same order.
        popup.selectListener.onCountrySelected((Country) popup.countries.get(i), view);
        popup.dismiss();
    }
}
