/*
 * Single callback with the chosen level as an int; no range is fixed here.
 */
package com.quabelio.view;

/**
 * Level chosen on a dial or bulb view.
 */
public interface OnDegreeSelectedListener {
    void onLevelChanged(int level);
}
