/*
 * Scrolls the country list to the first row with the touched sidebar letter. A letter with no rows
 * leaves the list unchanged.
 */
package com.quabelio.view;

class LetterTouchListener implements LetterChangeListener {

    final CountryPickerPopup popup;

    LetterTouchListener(CountryPickerPopup countrypickerpopup) {
        popup = countrypickerpopup;
    }

    public void onLetterChanged(String s) {
        int i = popup.adapter.getPositionForSection(s.charAt(0));
        if (i != -1) {
            popup.listView.setSelection(i);
        }
    }
}
