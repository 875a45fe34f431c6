/*
 * Writes one prepared byte array to the shared SocketClient.socket and reports the result to a
 * Handler, posting 104 on success and 106 on an IOException. If the socket is null, closed or not
 * connected, nothing is written and no message is sent.
 */
package com.veldavik.aclibrary;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;

class SocketWriter implements Runnable {
    private final Handler mHandler;
    private final byte[] mBytes;
    final SocketClient client;

    SocketWriter(SocketClient client, Handler mHandler, byte[] bytes) {
        this.client = client;
        this.mHandler = mHandler;
        mBytes = bytes;
    }

    @Override
    public void run() {
        if (SocketClient.socket != null && !SocketClient.socket.isClosed() && SocketClient.socket.isConnected()) {
            Message msg = mHandler.obtainMessage();

            try {
                OutputStream outputStream = SocketClient.socket.getOutputStream();
                outputStream.write(mBytes);
                // The message is sent only after the flush completes.
                outputStream.flush();
                // write succeeded
                msg.what = 104;
            } catch (IOException e) {
                e.printStackTrace();
                // write failed
                msg.what = 106;
            }
            mHandler.sendMessage(msg);
        }
    }


}
