/*
 * Dialog button handler that closes the dialog and then finishes SummaryActivity, leaving the
 * summary screen.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class SummaryExitListener implements DialogInterface.OnClickListener
{
    final SummaryActivity activity;
    
    SummaryExitListener(final SummaryActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
        this.activity.finish();
    }
}
