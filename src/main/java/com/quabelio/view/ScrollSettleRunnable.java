/*
 * Polls the wheel's scroll offset, rescheduling through settleRunnable until two reads match. It
 * then selects the item directly or posts a snap.
 */
package com.quabelio.view;

/**
 * Waits until the wheel stops scrolling, then snaps it to the nearest item.
 */
class ScrollSettleRunnable implements Runnable {

    final WheelView wheel;

    ScrollSettleRunnable(WheelView view) {
        wheel = view;
    }

    public void run() {
        int currentScrollY = wheel.getScrollY();
        // Equal values mean no movement since the last poll. Otherwise it records the new offset
        // and polls again after settleDelay.
        if(wheel.scrollY - currentScrollY == 0) {
            int remainder = wheel.scrollY % wheel.itemHeight;
            int index = wheel.scrollY / wheel.itemHeight;
            if(remainder == 0) {
                wheel.selectedIndex = index + wheel.firstIndex;
                wheel.onItemSelected();
            } else {
                // A remainder past half an item snaps forward, otherwise back. With height 50 and
                // scrollY 130, the remainder is 30, which exceeds 25, so it snaps forward. A
                // remainder of exactly 25 snaps back.
                if(remainder > wheel.itemHeight / 2) {
                    wheel.post(new ScrollForwardRunnable(this, remainder, index));
                    return;
                }
                wheel.post(new ScrollBackRunnable(this, remainder, index));
                return;
            }
        } else {
            wheel.scrollY = wheel.getScrollY();
            wheel.postDelayed(wheel.settleRunnable, wheel.settleDelay);
        }
    }
}
