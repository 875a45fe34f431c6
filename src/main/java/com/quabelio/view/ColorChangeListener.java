/*
 * One callback: the touch point comes as two floats, the colour channels and ratio as ints.
 */
package com.quabelio.view;

/**
 * Colour picked on a colour wheel: red, green and blue (0-255), the touch point, and the ratio
 * (0-100) of x across the wheel.
 */
public interface ColorChangeListener {
    void onColorChanged(int red, int green, int blue, float x, float y, int ratio);
}
