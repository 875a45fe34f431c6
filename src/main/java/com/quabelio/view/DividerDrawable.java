/*
 * Draws two horizontal lines spanning the wheel's width at the y positions returned by
 * getDividerYs, using the wheel's divider paint. Alpha and color filter calls have no effect.
 */
package com.quabelio.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

class DividerDrawable extends Drawable {

    final WheelView wheel;

    DividerDrawable(WheelView view) {
        wheel = view;
    }

    public void draw(Canvas canvas) {
        canvas.drawLine(0.0F, wheel.getDividerYs()[0], wheel.viewWidth, wheel.getDividerYs()[0], wheel.dividerPaint);
        canvas.drawLine(0.0F, wheel.getDividerYs()[1], wheel.viewWidth, wheel.getDividerYs()[1], wheel.dividerPaint);
    }

    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setAlpha(int i) {
    }

    public void setColorFilter(ColorFilter colorfilter) {
    }
}
