// Stand-in for the Espressif ESP-TOUCH SmartConfig library: the outcome of a provisioning run.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    /** True when a device joined the network and answered. */
    boolean isSuc();

    /** The answering device's BSSID (12 hex digits), null on failure. */
    String getBssid();

    /** The answering device's address on the network, null on failure. */
    InetAddress getInetAddress();

    /** True when the run was interrupted before it ended. */
    boolean isCancelled();
}
