/*
 * Builds a popup listing countries with their currency codes, grouped under initial letters, with
 * a sidebar that jumps to a letter. The constructor does all setup in order: loadCountries fills
 * countries and letterMap, the CountryAdapter then reads countries, and the sidebar letters are
 * copied from letterMap. Tapping a row reports the country to the context, which must implement
 * CountrySelectListener. Touching the background above the panel closes the popup.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import digimagus.quabelio.acplug.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountryPickerPopup extends PopupWindow {

    public View contentView;
    CountrySelectListener selectListener;

    /**
     * Maps display name to currency code. A name seen in several locales keeps its first insertion
     * position and the last currency put.
     */
    Map countryNames = new LinkedHashMap();
    /**
     * Used only as a set of distinct initial letters.
     */
    Map letterMap = new LinkedHashMap();

    Context context;
    List countries;
    ListView listView;
    PinyinHelper pinyinHelper;
    CountryAdapter adapter;
    AdapterView.OnItemClickListener itemListener;

    private SideBar sideBar;
    private TextView letterHint;

    public CountryPickerPopup(Context c) {
        super(c);

        this.countries = new ArrayList();
        this.pinyinHelper = PinyinHelper.getInstance();
        this.adapter = null;
        this.itemListener = new CountryClickListener(this);

        // Throws ClassCastException unless the context implements CountrySelectListener.
        this.selectListener = (CountrySelectListener)c;
        context = c;

        contentView = ((LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_select_country, null);

        loadCountries(c);
        listView = (ListView) contentView.findViewById(R.id.listView);
        adapter = new CountryAdapter(this);
        listView.setAdapter(adapter);

        // set up the side bar
        sideBar = (SideBar) contentView.findViewById(R.id.sidrbar);
        // SideBar.letters is static, so each new popup replaces the letters for every SideBar.
        SideBar.letters = new String[letterMap.size()];
        int count = 0;
        Iterator entries = letterMap.values().iterator();
        while (entries.hasNext()) {
            SideBar.letters[count] = (String) entries.next();
            count++;
        }
        Arrays.sort(SideBar.letters);
        letterHint = (TextView) contentView.findViewById(R.id.dialog);
        sideBar.setTextView(letterHint);
        sideBar.setOnTouchingLetterChangedListener(new LetterTouchListener(this));

        // set up the popup window
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        contentView.setOnTouchListener(new PopupOutsideTouchListener(this));
        listView.setOnItemClickListener(itemListener);
    }

    /**
     * Returns the character code of the row's first letter, the same key that
     * CountryAdapter.getPositionForSection compares against.
     */
    public int getSectionForPosition(int position) {
        return ((Country) this.countries.get(position)).letter.charAt(0);
    }

    public void loadCountries(Context context)
    {
        Locale locale = context.getResources().getConfiguration().locale;
        Locale[] locales = Locale.getAvailableLocales();

        for (int i = 0; i < locales.length; i++) {
            // Skips locales without a country, then localizes the country name into the device
            // locale.
            if ("".equals(locales[i].getDisplayCountry())) continue;
            String name = locales[i].getDisplayCountry(locale);
            String curr = "";
            try {
                Currency currency = Currency.getInstance(locales[i]);
                curr = currency.toString();
                // The put sits inside the try, so a locale whose currency lookup throws adds no
                // country.
                countryNames.put(name, curr);
            } catch (Exception e) {
                // just ignore this
            }
        }
        Iterator entries = countryNames.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();

            Country country = new Country(this);
            country.name = (String) entry.getKey();
            country.currency = (String) entry.getValue();
            // The letter is the upper-cased first character of pinyinHelper's output for the name.
            country.letter = pinyinHelper.toPinyin((String) entry.getKey()).substring(0, 1).toUpperCase();
            Log.e("TAG-TAG", country.name + "  ---  " + country.letter + "   " + pinyinHelper.toPinyin((String) entry.getKey()));
            letterMap.put(country.letter, country.letter);
            countries.add(country);
        }
        // Sorts with compareByLetter, which puts "@" first and "#" last and orders other letters
        // by string order. Collections.sort is stable, so countries sharing a letter keep their
        // map order.
        Collections.sort(countries, new Country(this));
    }
}
