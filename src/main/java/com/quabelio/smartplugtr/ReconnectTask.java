/*
 * Makes one reconnect attempt if BaseActivity.retryCount allows it and spends one retry;
 * MessageHandler resets the count to 3 on code 200001.
 */
package com.quabelio.smartplugtr;

class ReconnectTask implements Runnable
{
    final MessageHandler handler;
    
    ReconnectTask(final MessageHandler handler)
    {
        this.handler = handler;
    }
    
    @Override
    public void run()
    {
        if (BaseActivity.retryCount > 0)
        {
            this.handler.activity.reconnect();
            --BaseActivity.retryCount;
        }
    }
}
