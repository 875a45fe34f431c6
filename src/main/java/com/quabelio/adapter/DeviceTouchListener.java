/*
 * Turns touches on a device row into a snap-open swipe menu, sharing openView, openHolder and
 * scrollOffset with DeviceAdapter. Moves record the row's scroll position and leave scrolling to
 * the scroll view; down, up and cancel close an open row or snap the touched row fully open or
 * shut, so one row at most is held open.
 */
package com.quabelio.adapter;

import android.view.MotionEvent;
import android.view.View;

class DeviceTouchListener implements View.OnTouchListener {
    final DeviceAdapter owner;

    DeviceTouchListener(DeviceAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With a row open, a new touch closes that row first, and its offset is dropped so
                // the touched row is not snapped open by it.
                if (owner.openHolder != null) {
                    owner.openHolder.scrollView.smoothScrollTo(0, 0);
                    owner.openHolder = null;
                    owner.scrollOffset = 0;
                    break;
                }
                if (owner.openView != null) {
                    DeviceViewHolder holder = (DeviceViewHolder) owner.openView
                            .getTag();
                    // Records the last touched row's scroll position before scrolling it back; the
                    // snap below compares this value.
                    owner.scrollOffset = holder.scrollView.getScrollX();
                    holder.scrollView.smoothScrollTo(0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (owner.openHolder != null) {
                    owner.openHolder.scrollView.smoothScrollTo(0, 0);
                    owner.openHolder = null;
                    // Returning false hands the move on to the scroll view's own handling.
                    return false;
                }
                DeviceViewHolder holder = (DeviceViewHolder) view.getTag();
                // Refreshed on every move, so on lift it holds the row's latest position.
                owner.scrollOffset = holder.scrollView.getScrollX();
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                return false;
        }
        // down, up and cancel snap the row open or closed by how far it was swiped
        if (owner.openHolder != null) {
            owner.openHolder.scrollView.smoothScrollTo(0, 0);
            owner.openHolder = null;
        } else {
            DeviceViewHolder holder = (DeviceViewHolder) view.getTag();
            owner.openView = view;

            int menuWidth = holder.menuView.getWidth();

            // Example: menuWidth 200 puts the threshold at 100, so offset 120 opens to 200 and
            // offset 80 returns to 0.
            if (owner.scrollOffset < menuWidth / 2) {
                holder.scrollView.smoothScrollTo(0, 0);
            } else {
                holder.scrollView.smoothScrollTo(menuWidth, 0);
                owner.openHolder = holder;
            }
        }
        // Returning true consumes the event, so the scroll view's own handling of it does not run
        // and the snap stands.
        return true;
    }
}
