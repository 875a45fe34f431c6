// Stand-in for the Espressif ESP-TOUCH SmartConfig library: told of each device that answers.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
