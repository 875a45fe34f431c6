/*
 * SwipeRefreshLayout asks canChildScrollUp before it starts a pull. This subclass answers from the
 * ListView given in setViewGroup, and falls back to the default check until one is set.
 */
package com.quabelio.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh around a list: the pull starts only when the list given to setViewGroup shows
 * its top.
 */
public class SSwipeRefreshLayout extends SwipeRefreshLayout {

    private ListView viewGroup;

    public SSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(ListView viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        // Without a list, the default check of the layout's own child applies.
        if (viewGroup == null) {
            return super.canChildScrollUp();
        }
        // A true result blocks the pull. An empty list gives false, so it can always be pulled.
        // With first position 0 and its top at or below the top padding, it gives false. After
        // scrolling the first row's top to -10 with padding 0, it gives true.
        return viewGroup.getChildCount() > 0 && (viewGroup.getFirstVisiblePosition() > 0
                || viewGroup.getChildAt(0).getTop() < viewGroup.getPaddingTop());
    }
}
