/*
 * Sends command 1 to each device reached through BaseActivity.uuidToAddress. It skips serials no
 * longer in BaseActivity.devices and devices that have an IP but are not notifiable.
 */
package com.quabelio.smartplugtr;

class OnlineDevicesTask implements Runnable
{
    final MessageHandler handler;
    
    OnlineDevicesTask(final MessageHandler handler)
    {
        this.handler = handler;
    }
    
    @Override
    public void run()
    {
        // Values are iterated, so a serial cached under two uuids is sent the command twice.
        for (final String key : BaseActivity.uuidToAddress.values())
        {
            if (key != null)
            {
                if (BaseActivity.devices.get(key) == null)
                {
                    continue;
                }
                if (BaseActivity.devices.get(key).getIp() != null && !BaseActivity.devices.get(key).notifiable)
                {
                    continue;
                }
                this.handler.activity.sendCommand(BaseActivity.devices.get(key), 1);
            }
        }
    }
}
