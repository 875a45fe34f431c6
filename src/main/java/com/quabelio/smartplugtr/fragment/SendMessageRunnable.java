package com.quabelio.smartplugtr.fragment;

class SendMessageRunnable implements Runnable {
    final DeviceMainFragment fragment;

    SendMessageRunnable(DeviceMainFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
      // Message 2 stops the refresh, closes the progress dialog and redraws the list.
      fragment.handler.sendEmptyMessage(2);
    }
}
