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
        // An offset unchanged since the last check means scrolling has stopped; otherwise record
        // it and check again after settleDelay.
        int i = wheel.getScrollY();
        if(wheel.scrollY - i == 0) {
            // With itemHeight 50, scrollY 130 gives remainder 30 and item 2; 30 is over half, so
            // it snaps forward to 150, item 3.
            int j = wheel.scrollY % wheel.itemHeight;
            int k = wheel.scrollY / wheel.itemHeight;
            if(j == 0) {
                wheel.selectedIndex = k + wheel.firstIndex;
                wheel.onItemSelected();
            } else {
                if(j > wheel.itemHeight / 2) {
                    wheel.post(new ScrollForwardRunnable(this, j, k));
                    return;
                }
                wheel.post(new ScrollBackRunnable(this, j, k));
                return;
            }
        } else {
            wheel.scrollY = wheel.getScrollY();
            wheel.postDelayed(wheel.settleRunnable, wheel.settleDelay);
        }
    }
}
