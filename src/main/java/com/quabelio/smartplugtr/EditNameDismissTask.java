/*
 * Closes the edit-name loading dialog when one was created, then always finishes EditNameActivity.
 */
package com.quabelio.smartplugtr;

class EditNameDismissTask implements Runnable {

    final EditNameActivity activity;

    EditNameDismissTask(EditNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The loading dialog is created lazily, so it can still be null here.
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        activity.finish();
    }
}
