/*
 * Caches a country row's name, currency and letter-header views, stored in the row view's tag.
 */
package com.quabelio.view;

import android.widget.TextView;

class CountryViewHolder {

    TextView countryName;
    TextView currencyName;
    TextView letterLabel;
    final CountryAdapter adapter;

    CountryViewHolder(CountryAdapter countryadapter) {
        adapter = countryadapter;
    }
}
