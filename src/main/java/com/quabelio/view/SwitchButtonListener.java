/*
 * Callback for SwitchButton taps only; setChecked from code never reaches it.
 */
package com.quabelio.view;

/**
 * Told after a tap has flipped a SwitchButton; isChecked is the new state.
 */
public interface SwitchButtonListener {
    void onCheckedChanged(SwitchButton view, boolean isChecked);
}
