/*
 * SideBar calls it only when the chosen letter changes, never on lift.
 */
package com.quabelio.view;

/**
 * Told the index letter under the finger on a SideBar.
 */
public interface LetterChangeListener {
    void onLetterChanged(String s);
}
