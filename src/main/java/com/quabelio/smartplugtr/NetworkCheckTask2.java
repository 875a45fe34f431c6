package com.quabelio.smartplugtr;

import com.veldavik.aclibrary.MessageService;

class NetworkCheckTask2 implements Runnable
{
    final BaseActivity activity;
    
    NetworkCheckTask2(final BaseActivity activity)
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
