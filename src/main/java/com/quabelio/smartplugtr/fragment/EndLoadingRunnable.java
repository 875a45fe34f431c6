/*
 * Only posts message 2 to the fragment's handler, so the actual work runs on that handler's
 * thread, whatever thread calls run().
 */
package com.quabelio.smartplugtr.fragment;

class EndLoadingRunnable implements Runnable {
    final DeviceMainFragment fragment;

    EndLoadingRunnable(DeviceMainFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
      // Message 2 stops the refresh, closes the progress dialog and redraws the list.
      fragment.handler.sendEmptyMessage(2);
    }
}
