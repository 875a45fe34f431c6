/*
 * KeyPreImeEditText calls it; EditorActionHandler does so for the action key.
 */
package com.quabelio.view;

/**
 * Told when typing in a KeyPreImeEditText ends (back key or the keyboard's action key).
 */
public interface InputOverListener {
    void onInputOver();
}
