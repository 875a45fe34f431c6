/*
 * Smoothly scrolls the wheel to offset index times itemHeight.
 */
package com.quabelio.view;

class ScrollToItemRunnable implements Runnable {

	final WheelView wheel;
	final int index;

	ScrollToItemRunnable(WheelView view, int i) {
		wheel = view;
		index = i;
	}

	public void run() {
		wheel.smoothScrollTo(0, index * wheel.itemHeight);
	}
}
