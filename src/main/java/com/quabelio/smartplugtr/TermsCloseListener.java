/*
 * Click handler that finishes TermsActivity when the view it is attached to is tapped.
 */
package com.quabelio.smartplugtr;

import android.view.View;

class TermsCloseListener implements View.OnClickListener
{
    final TermsActivity activity;

    TermsCloseListener(TermsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.finish();
    }
}
