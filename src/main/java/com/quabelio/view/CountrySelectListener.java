/*
 * Callback that receives the chosen Country and the tapped row view.
 */
package com.quabelio.view;

import android.view.View;

public interface CountrySelectListener {

    public abstract void onCountrySelected(Country country, View view);
}
