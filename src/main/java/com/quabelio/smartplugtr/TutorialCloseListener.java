/*
 * Click handler that finishes TutorialActivity when the view it is attached to is tapped.
 */
package com.quabelio.smartplugtr;

import android.view.View;

class TutorialCloseListener implements View.OnClickListener
{
    final TutorialActivity activity;

    TutorialCloseListener(TutorialActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.finish();
    }
}
