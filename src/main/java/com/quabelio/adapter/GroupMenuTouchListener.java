package com.quabelio.adapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe handling shared by all rows of one GroupMenuAdapter. The state lives on the adapter, so
 * only one row is open at a time.
 */
class GroupMenuTouchListener implements View.OnTouchListener {
    final GroupMenuAdapter adapter;

    GroupMenuTouchListener(GroupMenuAdapter groupMenuAdapter) {
        adapter = groupMenuAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press while a row is open closes it, and its offset is dropped so the pressed
                // row stays closed on release. Otherwise the previously released row's offset is
                // saved and that row is closed.
                if (adapter.openHolder != null) {
                    adapter.openHolder.scrollView.smoothScrollTo(0, 0);
                    adapter.openHolder = null;
                    adapter.scrollOffset = 0;
                } else {
                    if (adapter.pressedView != null) {
                        GroupViewHolder openedHolder = (GroupViewHolder) adapter.pressedView.getTag();
                        adapter.scrollOffset = openedHolder.scrollView.getScrollX();
                        openedHolder.scrollView.smoothScrollTo(0, 0);
                    }
                }
                // Left unconsumed, so the row's own touch handling gets the press and can drag.
                return false;

            case MotionEvent.ACTION_CANCEL:
            // On release a row snaps by the recorded offset. With a 200px menu, an offset of 99
            // closes it and 100 opens it fully.
            case MotionEvent.ACTION_UP:
                if (adapter.openHolder != null) {
                    adapter.openHolder.scrollView.smoothScrollTo(0, 0);
                    adapter.openHolder = null;
                } else {
                    GroupViewHolder holder = (GroupViewHolder) v.getTag();
                    adapter.pressedView = v;
                    int menuWidth = holder.menu.getWidth();
                    if (adapter.scrollOffset < menuWidth / 2) {
                        holder.scrollView.smoothScrollTo(0, 0);
                    } else {
                        holder.scrollView.smoothScrollTo(menuWidth, 0);
                        adapter.openHolder = holder;
                    }
                }

                // Returning true consumes the event, so the row's own onTouchEvent does not get
                // it.
                return true;

            // Move only records the offset and returns false, so the row's own touch handling
            // still runs.
            case MotionEvent.ACTION_MOVE:
                GroupViewHolder movedHolder = (GroupViewHolder) v.getTag();
                adapter.scrollOffset = movedHolder.scrollView.getScrollX();
                break;
        }
        return false;
    }
}
