/*
 * On its own thread, reads framed packets from a socket and forwards each one to a Handler. Each
 * pass reads a 5-byte header and takes the length from bytes 2 and 3. It then reads length minus 4
 * body bytes plus one trailing byte, and maps the command in byte 4 to a message code. The loop
 * ends when close() clears running, when the socket closes, or after an IOException is reported as
 * 106.
 */
package com.veldavik.aclibrary;

import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketReader extends Thread {
    public Socket socket;
    private Handler handler;
    final SocketClient client;

    /**
     * Cleared by close() and when the link is lost; the loop checks it before every read.
     */
    boolean running = true;

    public SocketReader(SocketClient client, Socket socket, Handler handler) {
        super();
        this.client = client;
        this.socket = socket;
        this.handler = handler;
    }

    /**
     * Closing the socket makes a blocked readFully throw an IOException, so the loop exits after
     * posting 106.
     */
    public void close() {
        try {
            running = false;
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();
        while (running && socket != null && !socket.isClosed() && socket.isConnected()) {
            Message msg = handler.obtainMessage();

            try {
                DataInputStream inputStream = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[5];
                byte[] end = new byte[1];

                if (inputStream != null) {
                    inputStream.readFully(header);
                    // The length is little-endian, as written by PacketManager.buildPacket.
                    int packetLength = PacketManager.bytesToShort(header[2], header[3]);

                    // A length of 4 or less carries no body, so only the trailing byte is read. A
                    // length of 9 reads a 5-byte body.
                    if (packetLength > 4) {
                        packetLength = packetLength - 4;
                        byte[] body = new byte[packetLength];

                        if (inputStream != null) {
                            inputStream.readFully(body);
                            // Consuming the trailing checksum byte keeps the next header aligned.
                            inputStream.readFully(end);

                            // header[4] holds the command byte
                            if ((header[4] & 0xff) == 1) {
                                // Command 1 carries no obj. Commands 3 and 130 map to 108 and 109,
                                // and any other command maps to 110, each with the body decoded
                                // using the platform charset.
                                msg.what = 107;
                            } else if ((header[4] & 0xff) == 3) {
                                msg.what = 108;
                                msg.obj = new String(body);
                            } else if ((header[4] & 0xff) == 130) {
                                msg.what = 109;
                                msg.obj = new String(body);
                            } else {
                                msg.what = 110;
                                msg.obj = new String(body);
                            }
                        }
                    } else {
                        inputStream.readFully(end);
                    }
                }

            } catch (SocketTimeoutException e) {
                // A read timeout leaves running set, so the loop reads again.
                e.printStackTrace();
            } catch (IOException e) {
                // The device closed its end or the link broke: report it once and stop reading.
                running = false;
                msg.what = 106;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A message is sent after every pass, including timeouts. After a timeout msg keeps
            // its default fields.
            handler.sendMessage(msg);
        }
    }
}
