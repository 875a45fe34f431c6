package com.quabelio.view;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Serves both as the list element and as its Comparator; compare orders by letter, compareTo by
 * Chinese collation.
 */
public class Country implements Comparable, Comparator {

    /**
     * The popup this country belongs to.
     */
    final CountryPickerPopup picker;

    /**
     * display name of the country.
     */
    public String name;

    /**
     * upper-case index letter of the name.
     */
    public String letter;

    /**
     * currency of the country.
     */
    public String currency;


    public Country(CountryPickerPopup countryPickerPopup) {
        this.picker = countryPickerPopup;
    }

    public int compareCollated(Country country) {
        Collator collator = Collator.getInstance(Locale.CHINA);
        return collator.compare(country.letter, letter); // reversed: the other letter is compared against this one
    }

    /**
     * "@" sorts before and "#" after every other letter; the rest use String.compareTo, which
     * compares character codes.
     */
    public int compareByLetter(Country c1, Country c2) {
        if (c1.letter.equals("@")
                || c2.letter.equals("#")) {
            return -1;
        } else if (c1.letter.equals("#")
                || c2.letter.equals("@")) {
            return 1;
        } else {

            return c1.letter.compareTo(c2.letter);
        }
    }

    @Override
    public int compare(Object o, Object o2) {
        return compareByLetter((Country) o, (Country) o2);
    }

    @Override
    public int compareTo(Object another) {
        return compareCollated((Country) another);
    }
}
