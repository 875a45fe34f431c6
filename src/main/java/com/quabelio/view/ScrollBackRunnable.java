/*
 * Snaps the wheel back to the item boundary above. It scrolls to scrollY minus the leftover
 * offset, selects index plus firstIndex and fires onItemSelected.
 */
package com.quabelio.view;

class ScrollBackRunnable implements Runnable {

    final ScrollSettleRunnable parent;
    final int offset;
    final int index;

    ScrollBackRunnable(ScrollSettleRunnable scrollsettlerunnable, int offset, int index) {
        parent = scrollsettlerunnable;
        this.offset = offset;
        this.index = index;
    }

    public void run() {
        // smoothScrollTo only starts the animation, so selectedIndex is set before the scroll
        // finishes.
        parent.wheel.smoothScrollTo(0, parent.wheel.scrollY - offset);
        parent.wheel.selectedIndex = index + parent.wheel.firstIndex;
        parent.wheel.onItemSelected();
    }
}
