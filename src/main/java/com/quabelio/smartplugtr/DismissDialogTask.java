/*
 * If the connecting dialog is still showing, dismisses it and schedules the activity's reconnect
 * task two seconds later. Otherwise it does nothing.
 */
package com.quabelio.smartplugtr;

class DismissDialogTask implements Runnable {
    final MainActivity activity;

    DismissDialogTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.connectingDialog != null && activity.connectingDialog.isShowing()) {
            activity.connectingDialog.dismiss();
            activity.handler.postDelayed(activity.reconnectTask, 2000L);
        }

    }

}
