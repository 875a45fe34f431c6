/*
 * Snaps the wheel forward to the next item boundary. With scrollY 130 and itemHeight 50, the
 * offset is 30 and the index is 2, so it scrolls to 150 and selects firstIndex plus 3.
 */
package com.quabelio.view;

class ScrollForwardRunnable implements Runnable {

    final ScrollSettleRunnable parent;
    final int offset;
    final int index;

    ScrollForwardRunnable(ScrollSettleRunnable scrollsettlerunnable, int offset, int index) {
        parent = scrollsettlerunnable;
        this.offset = offset;
        this.index = index;
    }

    public void run() {
        parent.wheel.smoothScrollTo(0, (parent.wheel.scrollY - offset) + parent.wheel.itemHeight);
        parent.wheel.selectedIndex = index + parent.wheel.firstIndex + 1;
        parent.wheel.onItemSelected();
    }
}
