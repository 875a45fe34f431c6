/*
 * Runs one refresh pass over BaseActivity.devices: it caches each device's uuid-to-serial pair and
 * sends the device command 1 through the activity; MessageHandler queues it on code 200001.
 */
package com.quabelio.smartplugtr;

import com.quabelio.entities.DeviceInfo;

class DeviceRefreshTask implements Runnable
{
    final MessageHandler handler;
    
    DeviceRefreshTask(final MessageHandler handler)
    {
        this.handler = handler;
    }
    
    @Override
    public void run()
    {
        for (final DeviceInfo info : BaseActivity.devices.values())
        {
            if (null != info && info.getSerialNumber() != null)
            {
                if (info.getUuid() != null)
                {
                    // Devices without a uuid still get the command but stay out of the map, which
                    // OnlineDevicesTask iterates.
                    BaseActivity.uuidToAddress.put(info.getUuid(), info.getSerialNumber());
                }
                this.handler.activity.sendCommand(info, 1);
            }
        }
    }
}
