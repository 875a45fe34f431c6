/*
 * Turns horizontal flings on the summary screen into time steps: a rightward fling steps with
 * directionLeft and a leftward one with directionRight.
 */
package com.quabelio.smartplugtr;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SummaryGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final SummaryActivity activity;
    
    SummaryGestureListener(final SummaryActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
    {
        final float horizontalDifference = e2.getX() - e1.getX();
        // Only the start and end X positions matter. Velocity is ignored, a fling with no
        // horizontal travel does nothing, and true is always returned to consume the fling.
        if (horizontalDifference > 0.0f)
        {
            this.activity.stepTime(this.activity.directionLeft);
        }
        else if (horizontalDifference < 0.0f)
        {
            this.activity.stepTime(this.activity.directionRight);
        }
        return true;
    }
}
