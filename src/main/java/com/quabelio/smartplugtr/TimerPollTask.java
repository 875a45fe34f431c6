/*
 * One step of the timer query retry. While the retry flag is set, it re-requests the device's
 * timers, schedules retryRunnable 5 seconds later and clears the flag; otherwise it cancels both
 * pending callbacks and closes the progress dialog.
 */
package com.quabelio.smartplugtr;

class TimerPollTask implements Runnable
{
    final TimerActivity activity;
    
    TimerPollTask(final TimerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        if (this.activity.retry)
        {
            this.activity.requestTimer(this.activity.deviceAddress);
            this.activity.timeoutHandler.postDelayed(this.activity.retryRunnable, 5000L);
            this.activity.retry = false;
        }
        else
        {
            this.activity.timeoutHandler.removeCallbacks(this.activity.retryRunnable);
            this.activity.timeoutHandler.removeCallbacks(this.activity.dismissRunnable);
            this.activity.progressDialog.dismiss();
        }
    }
}
