/*
 * Turns presses and drags on a schedule row into a snap open or shut of its HorizontalScrollView,
 * which shows or hides the row's menu. The listener keeps its state in the adapter: openHolder is
 * the row now fully open, pressedView is the last row released, and scrollOffset is the drag
 * distance. Each row's ScheduleMenuViewHolder is read from the view's tag. Any press or move while
 * a row is open first closes that row, and a release opens a row only when none is open, so at
 * most one row is open at a time.
 */
package com.quabelio.adapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe handling for ScheduleMenuAdapter rows.
 */
class ScheduleMenuTouchListener implements View.OnTouchListener {
    /**
     * Holds the open-row state that this listener reads and changes on every event.
     */
    final ScheduleMenuAdapter adapter;

    ScheduleMenuTouchListener(ScheduleMenuAdapter scheduleMenuAdapter) {
        adapter = scheduleMenuAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // A press closes the open row (dropping its offset), or saves the last released row's
            // offset and closes it. Each path then breaks to the release handling after the switch.
            case MotionEvent.ACTION_DOWN:
                // Closing comes before everything else. The block after the switch then sees
                // openHolder null and snaps the pressed row with a zero offset, so a row with a
                // menu wider than 1px stays shut.
                if (adapter.openHolder != null) {
                    adapter.openHolder.scrollView.smoothScrollTo(0, 0);
                    adapter.openHolder = null;
                    adapter.scrollOffset = 0;
                    break;
                } else if (adapter.pressedView != null) {
                    // The offset is read before the scroll starts, because smoothScrollTo(0, 0)
                    // then moves scrollX towards 0.
                    ScheduleMenuViewHolder openedHolder = (ScheduleMenuViewHolder) adapter.pressedView.getTag();
                    adapter.scrollOffset = openedHolder.scrollView.getScrollX();
                    openedHolder.scrollView.smoothScrollTo(0, 0);
                    break;
                } else {
                    break;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (adapter.openHolder != null) {
                    adapter.openHolder.scrollView.smoothScrollTo(0, 0);
                    adapter.openHolder = null;
                } else {
                    // v is the row this listener is set on. Its tag must be a
                    // ScheduleMenuViewHolder, or the cast throws.
                    ScheduleMenuViewHolder releasedHolder = (ScheduleMenuViewHolder) v.getTag();
                    adapter.pressedView = v;
                    int width = releasedHolder.menu.getWidth();
                    // Less than half the menu width snaps closed, otherwise fully open: a 160px
                    // menu opens from an offset of 80.
                    if (adapter.scrollOffset < width / 2) {
                        releasedHolder.scrollView.smoothScrollTo(0, 0);
                    } else {
                        releasedHolder.scrollView.smoothScrollTo(width, 0);
                        adapter.openHolder = releasedHolder;
                    }
                }
                // Consumes the event, so the row's own onTouchEvent is skipped.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving while a row is open closes it without recording an offset.
                if (adapter.openHolder != null) {
                    adapter.openHolder.scrollView.smoothScrollTo(0, 0);
                    adapter.openHolder = null;
                    return false;
                }
                // Records the live drag distance so the release can compare it with half the menu
                // width. Returning false lets the HorizontalScrollView go on scrolling with its
                // own touch handling.
                ScheduleMenuViewHolder movedHolder = (ScheduleMenuViewHolder) v.getTag();
                adapter.scrollOffset = movedHolder.scrollView.getScrollX();
                return false;
            // Other actions leave all state alone and are not consumed.
            default:
                return false;
        }
        // Reached only from a press, and applies the same snap rule as release.
        if (adapter.openHolder != null) {
            adapter.openHolder.scrollView.smoothScrollTo(0, 0);
            adapter.openHolder = null;
        } else {
            // scrollOffset here is the value saved at the press: 0 after a close, or the last
            // released row's scrollX, even when v is a different row.
            ScheduleMenuViewHolder touchedHolder = (ScheduleMenuViewHolder) v.getTag();
            adapter.pressedView = v;
            int width = touchedHolder.menu.getWidth();
            if (adapter.scrollOffset < width / 2) {
                touchedHolder.scrollView.smoothScrollTo(0, 0);
            } else {
                touchedHolder.scrollView.smoothScrollTo(width, 0);
                adapter.openHolder = touchedHolder;
            }
        }
        return true;
    }
}
