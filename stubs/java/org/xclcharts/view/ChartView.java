// Stand-in for the XCL-Charts library: ChartView, a View that draws its chart through render(Canvas).
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ChartView extends View {
    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Draws the chart; subclasses render their chart here. */
    public void render(Canvas canvas) {
    }

    /** Redraws the chart with its current data. */
    public void refreshChart() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }

    /** Consumes every touch from the down on, so the view gets the whole gesture (moves and up). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
