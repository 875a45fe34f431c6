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
        Log.e("SummaryActivity", "UUID:" + (phoneInfo != null ? phoneInfo.getOsVersion() : null));
        if (phoneInfo != null)
        {
            this.activity.accountKey = phoneInfo.getDeviceId();
            this.activity.accountName = phoneInfo.getOsVersion();
        }
        this.activity.uiHandler.sendEmptyMessage(17);
    }
}
