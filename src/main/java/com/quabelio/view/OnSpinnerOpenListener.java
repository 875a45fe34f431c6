/*
 * Single callback with no arguments, so the listener needs its own reference to what it fills.
 */
package com.quabelio.view;

/**
 * Told when an EditableSpinner's list opens, so it can be filled.
 */
public interface OnSpinnerOpenListener {
    void onSpinnerOpen();
}
