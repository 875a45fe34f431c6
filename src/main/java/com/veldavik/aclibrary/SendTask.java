/*
 * Runs one write request on MessageSocket's executor while holding writeLock, so two SendTasks
 * never write or reconnect at the same time. If the socket is missing or closed, it connects
 * instead and requeues the data through send rather than writing it.
 */
package com.veldavik.aclibrary;

import java.io.IOException;
import java.io.OutputStream;

class SendTask implements Runnable {

    final MessageSocket owner;
    final byte[] data;

    SendTask(MessageSocket owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        synchronized (owner.writeLock) {
            if (owner.socket == null || owner.socket.isClosed() || !owner.socket.isConnected()) {
                // Once connectFailed is set, no SendTask reconnects, and data handed in meanwhile
                // is dropped.
                if (owner.host != null && owner.port != 0 && MessageSocket.uiHandler != null && !owner.connectFailed) {
                    try {
                        owner.connect(owner.host, owner.port, MessageSocket.uiHandler);

                        if (data != null && owner.socket != null && owner.socket.isConnected()) {
                            // Goes through send again, so the pause and mode checks apply and a
                            // new SendTask is queued; status 113 is reported before that write
                            // runs.
                            owner.send(data);
                            owner.sendStatus(MessageSocket.uiHandler, 113);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        owner.sendStatus(MessageSocket.uiHandler, 112);
                        owner.connectFailed = true;
                    }
                }
                return;
            }

            if (data == null || data.length <= 0) {
                return;
            }

            try {
                OutputStream out = owner.socket.getOutputStream();
                out.write(data);
                out.flush();
                owner.lastActiveTime = System.currentTimeMillis();
            } catch (IOException e) {
                e.printStackTrace();
                // The socket closed here lets the next SendTask reconnect, since ReceiveThread
                // leaves connectFailed false when stopReading ends it.
                owner.disconnect();
            }
        }
    }
}
