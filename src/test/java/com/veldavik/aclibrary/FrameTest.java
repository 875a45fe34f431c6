package com.veldavik.aclibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The LAN frame: PacketManager writes it, ReceiveThread reads a device's frames back. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    static byte[] frame(int cmd, String body) {
        byte[] b = body.getBytes();
        byte[] f = new byte[b.length + 6];
        f[0] = MessageService.PACKET_HEADER[0];
        f[1] = MessageService.PACKET_HEADER[1];
        f[2] = (byte) (b.length + 4);
        f[3] = (byte) ((b.length + 4) >> 8);
        f[4] = (byte) cmd;
        System.arraycopy(b, 0, f, 5, b.length);
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    @Test
    public void checksumAndLength() {
        assertEquals(9, PacketManager.checksum(new byte[]{8, 0, 1}, 3));
        assertEquals(8, PacketManager.bytesToShort((byte) 8, (byte) 0));
        assertEquals(300, PacketManager.bytesToShort((byte) 44, (byte) 1));
        // the example query of the protocol: 43 body bytes, cmd 2 -> length 0x2F 0x00, checksum 0x0E
        byte[] f = frame(2, "{\"devices\":\"*\",\"payload\":{\"querystatus\":2}}");
        assertEquals(0x2F, f[2]);
        assertEquals(0x0E, f[f.length - 1]);
    }

    static Handler into(List<Message> got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
    }

    /** How many messages what came in 5 s, or 0.3 s after the first. */
    static long await(List<Message> got, int what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5300; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (got.stream().anyMatch(m -> m.what == what)) end = Math.min(end, System.currentTimeMillis() + 300);
        }
        return got.stream().filter(m -> m.what == what).count();
    }

    @Test
    public void sendsFramesAndReadsReportsBack() throws Exception {
        List<Message> got = new ArrayList<>();
        Handler handler = into(got);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String body = "{\"devices\":\"AC01\",\"payload\":{\"switch\":1}}";
            PacketManager.getInstance().send("127.0.0.1", server.getLocalPort(), "AC01", body, (byte) -127, handler);
            try (Socket device = server.accept()) {
                device.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(device.getInputStream());
                byte[] read;
                do { // a heartbeat may come first
                    byte[] head = new byte[4];
                    in.readFully(head);
                    read = new byte[4 + PacketManager.bytesToShort(head[2], head[3]) + 1 - 3];
                    System.arraycopy(head, 0, read, 0, 4);
                    in.readFully(read, 4, read.length - 4);
                } while (read[4] == 1);
                assertArrayEquals(frame(0x81, body), read);

                OutputStream out = device.getOutputStream();
                out.write(frame(3, "{\"devices\":\"*\",\"payload\":{\"switch\":0}}"));
                byte[] bad = frame(3, "{\"devices\":\"*\",\"payload\":{\"switch\":1}}");
                bad[bad.length - 1]++;
                out.write(bad);
                out.write(frame(0x82, "\u0000"));
                out.flush();
                await(got, 109);
            }
        } finally {
            PacketManager.getInstance().disconnect("AC01");
        }
        List<Object> reports = new ArrayList<>();
        for (Message m : got) {
            if (m.what == 108) {
                reports.add(m.obj);
            }
        }
        assertEquals("one report; the bad checksum is dropped", 1, reports.size());
        assertEquals("{\"devices\":\"AC01\",\"payload\":{\"switch\":0}}", reports.get(0));
        assertTrue(got.stream().anyMatch(m -> m.what == 109 && "{\"serial\":\"AC01\",\"result\":0}".equals(m.obj)));
    }

    @Test
    public void bareHeartbeatReplyCountsAndResetLinkIsLostOnce() throws Exception {
        List<Message> got = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MessageSocket link = new MessageSocket("127.0.0.1", server.getLocalPort(), "AC03", into(got));
            link.connect(link.host, link.port, MessageSocket.uiHandler);
            try (Socket device = server.accept()) {
                link.heartbeatMissCount = 1;
                device.getOutputStream().write(frame(1, "")); // a bare heartbeat reply
                for (int i = 0; i < 40 && link.heartbeatMissCount != 0; i++) Thread.sleep(50);
                assertEquals(0, link.heartbeatMissCount);
                device.setSoLinger(true, 0); // the close resets the link
            }
            assertEquals("lost once, not a flood", 1, await(got, 112));
            link.disconnect();
        }
    }

    @Test
    public void setUpLinkReadsSplitFrameAndEndsOnceOnClose() throws Exception {
        List<Message> got = new ArrayList<>();
        byte[] f = frame(3, "{\"devices\":\"AC04\",\"payload\":{}}");
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketReader reader = new SocketReader(null, new Socket("127.0.0.1", server.getLocalPort()), into(got));
            reader.start();
            try (Socket device = server.accept()) { // the frame in two TCP writes, then the device closes
                device.getOutputStream().write(f, 0, 20);
                Thread.sleep(200);
                device.getOutputStream().write(f, 20, f.length - 20);
            }
            assertEquals("lost once, not a flood", 1, await(got, 106));
        }
        assertTrue(got.stream().anyMatch(m -> m.what == 108 && new String(f, 5, f.length - 6).equals(m.obj)));
    }

    @Test
    public void lostHeartbeatReportsOnceAndStops() {
        List<Message> got = new ArrayList<>();
        MessageSocket link = new MessageSocket(null, 0, "AC05", into(got));
        link.heartbeatMissCount = 1;
        link.heartbeatRunnable.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.stream().filter(m -> m.what == 111).count());
        assertEquals("no heartbeat after the loss", 0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }
}
