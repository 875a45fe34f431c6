/*
 * Frames string commands into byte packets and routes them to one MessageSocket per uuid key. send
 * looks up the connection for a uuid, creating it if needed, and passes it the packet that
 * buildPacket produces. disconnect and disconnectAll close connections and remove them from the
 * map. SocketReader uses bytesToShort to decode the same length field, and getInstance returns the
 * one shared instance.
 */
package com.veldavik.aclibrary;

import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PacketManager {
    private Map<String, MessageSocket> connections;

    public PacketManager() {
        connections = new LinkedHashMap<String, MessageSocket>();
    }

    // Sum of the first len bytes, modulo 256
    public static byte checksum(byte[] packet, int len) {
        byte cksum = 0;
        // Walks from index len-1 down to 0, and a len of 0 returns 0. The byte cast wraps the sum,
        // so bytes 200 and 100 give 44.
        while (len-- != 0) {
            cksum = (byte) ((cksum + packet[len]) % 256);
        }

        return cksum;
    }

    public static int bytesToShort(byte low, byte high) {
        // The low byte is masked to 0..255 and the high byte keeps its sign, so low 0x2C with high
        // 0x01 gives 300, while a high byte of 0x80 or more gives a negative value.
        return (high << 8) | (low & 0xFF);
    }

    public static final PacketManager getInstance() {
        return PacketManagerHolder.packetManager;
    }

    // Layout: header, 2-byte little-endian length, command, payload, checksum
    private ByteBuffer buildPacket(String data, byte cmd) {
        byte[] packet = data.getBytes();
        byte[] c = new byte[1];
        c[0] = cmd;
        byte[] ln = new byte[2];
        // The length field is the payload length plus 4, and SocketReader subtracts the same 4 to
        // size the body. A 5-byte payload is therefore sent as 9, with low byte 0x09 and high byte
        // 0x00.
        ln[0] = (byte) (((packet.length + 4) & 0xff));
        ln[1] = (byte) (((packet.length + 4) >> 8));
        byte[] cksum = new byte[1];
        // The checksum covers the length bytes, the command and the payload, but not the header.
        cksum[0] = checksum(concat(ln, c, packet), ln.length + 1 + packet.length);

        // The leading 2 is the room reserved for PACKET_HEADER.
        ByteBuffer byteBuffer = ByteBuffer.allocate(2 + ln.length + c.length
                + packet.length + cksum.length);
        byteBuffer.put(MessageService.PACKET_HEADER);
        byteBuffer.put(ln);
        byteBuffer.put(c);
        byteBuffer.put(packet);
        byteBuffer.put(cksum);
        byteBuffer.flip();

        return byteBuffer;
    }

    /**
     * c may be null, in which case only a followed by b is returned.
     */
    public static byte[] concat(byte[] a, byte[] b, byte[] c) {
        byte[] data1 = new byte[a.length + b.length];
        System.arraycopy(a, 0, data1, 0, a.length);
        System.arraycopy(b, 0, data1, a.length, b.length);
        byte[] data2 = null;
        if (c != null) {
            data2 = new byte[data1.length + c.length];
            System.arraycopy(data1, 0, data2, 0, data1.length);
            System.arraycopy(c, 0, data2, data1.length, c.length);
        }

        return data2 == null ? data1 : data2;
    }

    public void disconnect(String uuid) {
        if (connections.get(uuid) != null) {
            connections.get(uuid).disconnect();
            connections.remove(uuid);
        }
    }

    public void send(String host, int port, String uuid, String data, byte cmd, Handler handler) {
        if (connections.get(uuid) == null) {
            // The connection is created on the first send for a uuid. Later sends reuse it and
            // ignore host, port and handler.
            connections.put(uuid, new MessageSocket(host, port, uuid, handler));
        }

        connections.get(uuid).send(buildPacket(data, cmd).array());
    }

    public void disconnectAll() {
        Iterator<MessageSocket> iter = connections.values().iterator();
        while (iter.hasNext()) {
            MessageSocket socket = iter.next();
            socket.disconnect();
        }

        connections.clear();
    }
}
