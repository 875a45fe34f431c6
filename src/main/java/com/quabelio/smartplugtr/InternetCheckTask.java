/*
 * Checks whether a public host is reachable and writes the result to
 * MessageService.internetAvailable. Both outcomes overwrite the flag, so each run replaces the
 * previous result.
 */
package com.quabelio.smartplugtr;

import com.veldavik.aclibrary.MessageService;

class InternetCheckTask implements Runnable
{
    final BaseActivity activity;
    
    InternetCheckTask(final BaseActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        if (BaseActivity.networkUtil.isReachable("github.com"))
        {
            MessageService.internetAvailable = true;
        }
        else
        {
            MessageService.internetAvailable = false;
        }
    }
}
