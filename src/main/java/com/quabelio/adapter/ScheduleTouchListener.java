/*
 * Gives schedule rows a snap-open swipe menu, sharing openView, openItem and swipeOffset with
 * ScheduleAdapter. Moves record the touched row's scroll position and are left to the scroll view;
 * down, up and cancel close an open row or snap the touched one fully open or shut by whether it
 * passed half the menu width.
 */
package com.quabelio.adapter;

import android.view.MotionEvent;
import android.view.View;

class ScheduleTouchListener implements View.OnTouchListener {
    final ScheduleAdapter adapter;

    ScheduleTouchListener(ScheduleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // With a row open, a new touch closes that row first, and its offset is dropped so the
            // touched row is not snapped open by it.
            case MotionEvent.ACTION_DOWN:
                if (adapter.openItem != null) {
                    adapter.openItem.scrollView.smoothScrollTo(0, 0);
                    adapter.openItem = null;
                    adapter.swipeOffset = 0;
                    break;
                }
                if (adapter.openView != null) {
                    ScheduleViewHolder holder = (ScheduleViewHolder) adapter.openView
                            .getTag();
                    // Takes the last touched row's scroll position before closing it; the snap
                    // below compares that value.
                    adapter.swipeOffset = holder.scrollView.getScrollX();
                    holder.scrollView.smoothScrollTo(0, 0);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (adapter.openItem != null) {
                    adapter.openItem.scrollView.smoothScrollTo(0, 0);
                    adapter.openItem = null;
                    // false hands the move to the scroll view so the finger still drags the row.
                    return false;
                }
                ScheduleViewHolder holder1 = (ScheduleViewHolder) view.getTag();
                // Updated on each move so the value at lift is the row's last position.
                adapter.swipeOffset = holder1.scrollView.getScrollX();
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                return false;
        }
        // down, up and cancel snap the row open or closed by how far it was swiped
        if (adapter.openItem != null) {
            adapter.openItem.scrollView.smoothScrollTo(0, 0);
            adapter.openItem = null;
        } else {
            ScheduleViewHolder holder1 = (ScheduleViewHolder) view.getTag();
            adapter.openView = view;

            int menuWidth = holder1.menuView.getWidth();
            // Example: a 160-pixel menu puts the threshold at 80, so offset 90 opens to 160 and
            // offset 70 closes to 0.
            if (adapter.swipeOffset < menuWidth / 2) {
                holder1.scrollView.smoothScrollTo(0, 0);
            } else {
                holder1.scrollView.smoothScrollTo(menuWidth, 0);
                adapter.openItem = holder1;
            }
        }
        // Consumed, so the scroll view's own handling of this event does not override the snap.
        return true;
    }
}
