/*
 * Feeds every touch on the view to the activity's gesture detector, whose result decides whether
 * the event counts as consumed.
 */
package com.quabelio.smartplugtr;

import android.view.MotionEvent;
import android.view.View;

class SummaryTouchListener implements View.OnTouchListener
{
    final SummaryActivity activity;
    
    SummaryTouchListener(final SummaryActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        return this.activity.gestureDetector.onTouchEvent(event);
    }
}
