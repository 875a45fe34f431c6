/*
 * Holds one shared client whose steps each run on their own thread: connect starts a
 * SocketConnector, startReceive wraps the static socket in a SocketReader, and send frames a
 * string with a command byte for a SocketWriter. startReceive reads socket when called, so it must
 * be set first, and close stops only the reader from the last startReceive.
 */
package com.veldavik.aclibrary;

import android.os.Handler;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One-shot TCP link to a device (set-up mode): connect (102/103), receive (SocketReader), send
 * framed commands (SocketWriter, 104/106), close.
 */
public class SocketClient {
    public static Socket socket;
    private SocketReader reader;

    public static SocketClient getInstance() {
        return SocketClientHolder.socketClient;
    }

    public void connect(String host, int port, Handler handler) {
        new SocketConnector(this, host, port, handler).start();
    }

    public void startReceive(Handler handler) {
        reader = new SocketReader(this, socket, handler);
        reader.start();
    }

    public void send(String data, byte cmd, Handler handler) {
        new Thread(new SocketWriter(this, handler, frame(data, cmd))).start();
    }

    public void close() {
        if (reader != null) {
            reader.close();
        }
    }

    // Same layout as PacketManager: header, 2-byte little-endian length (payload + 4), command,
    // payload, checksum of length, command and payload.
    static byte[] frame(String data, byte cmd) {
        byte[] payload = data.getBytes(StandardCharsets.UTF_8);
        // For a 2-byte payload the length is 6, so head becomes {6, 0, cmd}; the header is added
        // after the checksum is taken and never counts towards it.
        byte[] head = new byte[]{(byte) ((payload.length + 4) & 0xff), (byte) ((payload.length + 4) >> 8), cmd};
        byte[] body = PacketManager.concat(head, payload, null);
        return PacketManager.concat(MessageService.PACKET_HEADER, body, new byte[]{PacketManager.checksum(body, body.length)});
    }
}
