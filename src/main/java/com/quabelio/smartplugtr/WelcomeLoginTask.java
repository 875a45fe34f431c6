/*
 * Opens LoginActivity and finishes WelcomeActivity, so going back from the login screen does not
 * return to the welcome screen.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;

class WelcomeLoginTask implements Runnable
{
    final WelcomeActivity activity;

    WelcomeLoginTask(WelcomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Intent intent = new Intent(this.activity, LoginActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
