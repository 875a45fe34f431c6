/*
 * Reads one connection's incoming frames on its own thread until the socket fails or stopReading
 * is called. Each frame is a 5-byte header with the length in bytes 2–3 and the type in byte 4,
 * then len − 4 body bytes and one checksum byte. Recognized types reset the owner's
 * heartbeatMissCount and become Handler messages, and every complete frame refreshes
 * lastActiveTime.
 */
package com.veldavik.aclibrary;

import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

class ReceiveThread extends Thread {

    final MessageSocket owner;

    private Handler handler;

    private Socket socket;

    private boolean running = true;

    public ReceiveThread(final MessageSocket owner, Handler handler, Socket socket) {
        super();
        this.owner = owner;
        this.handler = handler;
        this.socket = socket;
    }

    /**
     * Called from MessageSocket.disconnect; closing the socket makes the blocked readFully throw
     * SocketException, which the loop catches after running is already false.
     */
    public void stopReading() {
        try {
            running = false;
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();
        while (running && !owner.socket.isClosed() && owner.socket.isConnected()) {
            try {
                DataInputStream is;
                is = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[5];
                byte[] checksum = new byte[1];
                if (is != null) {
                    is.readFully(head);
                    int len = PacketManager.bytesToShort(head[2], head[3]);
                    // Frames with len 4 carry no body, so type 130 needs len above 4 for body[0].
                    if (len >= 4) {
                        byte[] body = new byte[len - 4];
                        if (is != null) {
                            is.readFully(body);
                            is.readFully(checksum);
                            Message msg = handler.obtainMessage();
                            if ((head[4] & 0xff) == 1) {
                                // Heartbeat reply
                                owner.heartbeatMissCount = 0;
                            } else if ((head[4] & 0xff) == 3) {
                                byte[] totalData = PacketManager.concat(new byte[]{head[2], head[3], head[4]}, body, null);
                                // totalData holds the two length bytes, the type byte and the
                                // body, which is 3 + (len − 4) = len − 1 bytes, so len 10 gives a
                                // 6-byte body and a 9-byte checksum input.
                                int crc = PacketManager.checksum(totalData, len - 1);
                                if (crc == checksum[0]) {
                                    msg.what = 108;
                                    // The body is treated as text, and each quoted "*" in it is
                                    // replaced by this device's quoted serial number; a checksum
                                    // mismatch leaves the message without what or obj.
                                    msg.obj = new String(body).trim().replace("\"*\"", "\"" + owner.serialNumber + "\"");
                                    owner.heartbeatMissCount = 0;
                                }
                            } else if ((head[4] & 0xff) == 130 && len > 4) {
                                msg.what = 109;
                                // body[0] is a signed byte, so result ranges from -128 to 127.
                                msg.obj = "{\"serial\":" + "\"" + owner.serialNumber + "\",\"result\":" + body[0] + "}";
                                owner.heartbeatMissCount = 0;
                            }
                            // Sent for every complete frame, so type 1, a failed checksum or any
                            // other type sends a message with what 0 and a null obj.
                            handler.sendMessage(msg);
                            owner.lastActiveTime = System.currentTimeMillis();
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                // A read timeout is only logged, and the loop reads again on the same socket.
                e.printStackTrace();
            } catch (SocketException | EOFException e) {
                // A reset or the device closing its end, and also stopReading closing the socket;
                // only a failure while still running reports 112 and blocks reconnects. Either way
                // the loop ends.
                if (running) owner.sendStatus(handler, 112);
                owner.connectFailed = running;
                running = false;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
