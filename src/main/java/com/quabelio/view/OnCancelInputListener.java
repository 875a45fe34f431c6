/*
 * Single callback with no arguments; it carries no state.
 */
package com.quabelio.view;

/**
 * Told when an EditableSpinner's input is cleared with its cancel button.
 */
public interface OnCancelInputListener {
    void onCancelInput();
}
