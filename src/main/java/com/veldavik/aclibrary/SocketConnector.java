/*
 * On its own thread, opens the shared static SocketClient.socket and reports the result to a
 * Handler, posting 102 when connected and 103 when opening fails. Any previously open socket is
 * closed first, and the new socket gets a 10-second read timeout.
 */
package com.veldavik.aclibrary;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.Socket;

class SocketConnector extends Thread {

    final SocketClient client;

    private String host;
    private int port;
    private Handler handler;

    public SocketConnector(SocketClient client, String host, int port, Handler handler) {
        super();
        this.client = client;
        this.host = host;
        this.port = port;
        this.handler = handler;
    }

    @Override
    public void run() {
        super.run();

        Message msg = handler.obtainMessage();

        try {
            // Because the socket is static, every user of SocketClient.socket sees the
            // replacement.
            if (SocketClient.socket != null && !SocketClient.socket.isClosed()) SocketClient.socket.close();

            SocketClient.socket = new Socket(host, port);
            SocketClient.socket.setSoTimeout(10000);
            // new Socket(host, port) either connects or throws, so 103 normally comes only from
            // the catch.
            if (SocketClient.socket.isConnected()) {
                // connected
                msg.what = 102;
            } else {
                // connection failed
                msg.what = 103;
            }
        } catch (IOException e) {
            e.printStackTrace();
            msg.what = 103;
        }

        handler.sendMessage(msg);
    }
}
