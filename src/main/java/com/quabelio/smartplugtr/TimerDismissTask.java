/*
 * Closes TimerActivity's progress dialog when run, and does nothing if no dialog has been created.
 */
package com.quabelio.smartplugtr;

class TimerDismissTask implements Runnable
{
    final TimerActivity activity;

    TimerDismissTask(TimerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if(activity.progressDialog != null)
        {
            activity.progressDialog.dismiss();
        }
    }
}
