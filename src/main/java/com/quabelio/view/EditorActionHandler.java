/*
 * Serves as a KeyPreImeEditText's action-key handler. It reads the view's inputOverListener on
 * every call, so a listener set later is still told, and a null one is skipped.
 */
package com.quabelio.view;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key ends input like the back key does: the listener is told and the caret
 * is hidden. Returns false, so the keyboard still does its own handling.
 */
class EditorActionHandler implements TextView.OnEditorActionListener {

    final KeyPreImeEditText view;

    EditorActionHandler(KeyPreImeEditText keyPreImeEditText) {
        view = keyPreImeEditText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (view.inputOverListener != null) {
            view.inputOverListener.onInputOver();
        }
        // The caret is hidden even when no listener is set.
        view.setCursorVisible(false);
        return false;
    }
}
