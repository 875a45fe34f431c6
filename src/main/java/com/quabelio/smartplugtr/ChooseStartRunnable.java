/*
 * Posted with a delay on the UI handler, it hands the network check task to the activity's
 * executor so the check runs off the UI thread.
 */
package com.quabelio.smartplugtr;

class ChooseStartRunnable implements Runnable {

    final ChooseActivity activity;

    ChooseStartRunnable(ChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.executorService.execute(activity.checkTask);
    }


}
