/*
 * Forwards each finished edit to EditTextWithDel.updateDrawables. The two earlier callbacks stay
 * empty, so updateDrawables runs once per edit, after the Editable already holds the new text.
 */
package com.quabelio.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Swaps EditTextWithDel's right-hand icon whenever its text changes.
 */
class TextChangedWatcher implements TextWatcher {

    final EditTextWithDel view;

    TextChangedWatcher(EditTextWithDel editTextWithDel) {
        view = editTextWithDel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        view.updateDrawables();
    }
}
