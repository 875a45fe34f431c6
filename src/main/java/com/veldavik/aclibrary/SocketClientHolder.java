/*
 * Holds the one SocketClient that SocketClient.getInstance returns to every caller.
 */
package com.veldavik.aclibrary;

class SocketClientHolder {
    /**
     * Created once, on first access to this class; JVM class initialisation makes that single
     * creation thread-safe.
     */
    static final SocketClient socketClient = new SocketClient();
}
