// Stand-in for the Espressif ESP-TOUCH SmartConfig library: a provisioning run.
package com.espressif.iot.esptouch;

public interface IEsptouchTask {
    /** Hands the network's name and password to a device in set-up mode; blocks until it answers or time runs out. */
    IEsptouchResult executeForResult();
}
