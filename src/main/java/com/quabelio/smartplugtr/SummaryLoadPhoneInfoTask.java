/*
 * Loads the stored phone record, copies its token and uuid into SummaryActivity as the credentials
 * the fetch tasks send, then posts 17.
 */
package com.quabelio.smartplugtr;

import android.util.Log;

import com.quabelio.entities.PhoneInfo;

class SummaryLoadPhoneInfoTask implements Runnable
{
    final SummaryActivity activity;
    
    SummaryLoadPhoneInfoTask(final SummaryActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        final PhoneInfo phoneInfo = BaseActivity.database.getPhoneInfo();
        Log.e("SummaryActivity", "UUID:" + (phoneInfo != null ? phoneInfo.getUuid() : null));
        if (phoneInfo != null)
        {
            this.activity.accountKey = phoneInfo.getToken();
            this.activity.accountName = phoneInfo.getUuid();
        }
        // 17 is posted even without a record; in that case accountKey and accountName keep their
        // previous values.
        this.activity.uiHandler.sendEmptyMessage(17);
    }
}
