/*
 * Keeps a decimal price from starting with a bare point by putting a 0 in front of it as the user
 * types.
 */
package com.quabelio.smartplugtr;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the price field: a price typed starting with '.' gets a leading 0 (".5" becomes "0.5").
 */
class CostTextWatcher implements TextWatcher {

    final CostActivity activity;
    private boolean fixing;

    CostTextWatcher(CostActivity costActivity) {
        this.activity = costActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The price filter may refuse the 0; the flag stops the watcher from trying again inside.
        if (!fixing && s.length() > 0 && s.charAt(0) == '.') {
            fixing = true;
            // The insert calls afterTextChanged again before returning; fixing is still true then,
            // so that nested call does nothing.
            s.insert(0, "0");
            fixing = false;
        }
    }
}
