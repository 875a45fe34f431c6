/*
 * Runnable that sends one command frame with a body to a device's IP and port through
 * PacketManager, passing the handler that gets the reply.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;

import com.veldavik.aclibrary.PacketManager;

/**
 * Sends one frame to a device on the LAN. Runs on the main looper, because PacketManager makes a
 * device's MessageSocket (which creates a Handler) on its first send.
 */
class LanSendTask implements Runnable {
    final String ip, serial, body;
    final int port;
    final byte cmd;
    final Handler replyHandler;

    LanSendTask(String ip, int port, String serial, String body, byte cmd, Handler replyHandler) {
        this.ip = ip;
        this.port = port;
        this.serial = serial;
        this.body = body;
        this.cmd = cmd;
        this.replyHandler = replyHandler;
    }

    @Override
    public void run() {
        // A serial missing from connections (cleared on a network change) gets a new socket to its
        // current address.
        if (BaseActivity.connections.add(serial)) {
            // add returns true only when the serial was absent, so an existing connection is
            // dropped once. Later sends reuse the new connection.
            PacketManager.getInstance().disconnect(serial);
        }
        PacketManager.getInstance().send(ip, port, serial, body, cmd, replyHandler);
    }
}
