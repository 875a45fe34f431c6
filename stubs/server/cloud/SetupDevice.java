// Stand-in for a smart plug in set-up mode (not a real device): SmartConfig over UDP, AP set-up over TCP frames.
package cloud;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * One plug waiting to be put on the home network, at acplug.setup.host (default 127.0.0.1):
 * UDP 18266 takes {"ssid","bssid","password"} and answers {"bssid","ip"} once joined (nothing on a
 * wrong network or password); TCP 8803 speaks the frame protocol (query cmd 2 → type 3, cmd 0x81
 * with payload {"ssid","password"} → type 0x82 result 0/1); it answers discovery with state 0.
 * Joining makes it a plug in Devices (same serial) and ends set-up mode.
 */
public final class SetupDevice {
    public static final String HOME_SSID = "home";
    public static final String HOME_PASSWORD = "homepass1";
    public static final int SMARTCONFIG_PORT = 18266;
    public static final int FIRM = 1;

    /** Serial of the device now in set-up mode, null when none is. */
    public static volatile String serial;
    /** The plug the last set-up device became when it joined the home network. */
    public static volatile Device joined;
    /** Every SmartConfig datagram and frame body the set-up device received, oldest first. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static InetAddress host;
    private static DatagramSocket smartConfig;
    private static ServerSocket server;
    private static Thread acceptor;

    private SetupDevice() {
    }

    /** Listens for SmartConfig once and puts a device in set-up mode. */
    static synchronized void start() {
        if (host != null) {
            return;
        }
        String name = System.getProperty("acplug.setup.host", "127.0.0.1");
        try {
            host = InetAddress.getByName(name);
            smartConfig = new DatagramSocket(null);
            smartConfig.setReuseAddress(true);
            smartConfig.bind(new InetSocketAddress(host, SMARTCONFIG_PORT));
            daemon(SetupDevice::smartConfigLoop, "setup-smartconfig");
        } catch (IOException e) {
            System.err.println("set-up device: cannot listen on " + name + ":" + SMARTCONFIG_PORT + ": " + e);
            if (host == null) {
                return;
            }
        }
        enterSetupMode();
    }

    /** A new plug waits in set-up mode (replacing one that waits); returns its serial. */
    public static synchronized String enterSetupMode() {
        if (host == null) {
            start();
            return serial;
        }
        leaveSetupMode();
        serial = "02AE" + CloudServer.hex(4).toUpperCase(Locale.ROOT);
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(host, Devices.PORT));
            server = ss;
            acceptor = daemon(() -> acceptLoop(ss), "setup-device");
        } catch (IOException e) {
            System.err.println("set-up device: cannot listen on " + host + ":" + Devices.PORT + ": " + e);
        }
        return serial;
    }

    /** No device is in set-up mode any more: its access point (TCP port) goes away. */
    public static synchronized void leaveSetupMode() {
        serial = null;
        try {
            if (server != null) {
                server.close();
                acceptor.join(2000); // the port is free only once the blocked accept has returned
            }
        } catch (IOException | InterruptedException ignored) {
        }
        server = null;
    }

    /** The waiting device joins when given the home network's name and password; null otherwise. */
    static synchronized Device join(String ssid, String password) {
        if (serial == null || !HOME_SSID.equals(ssid) || !HOME_PASSWORD.equals(password)) {
            return null;
        }
        Device d = Devices.add(serial, Devices.PLUG, "New plug");
        joined = d;
        leaveSetupMode();
        return d;
    }

    /** Called by the discovery listener: the waiting device answers a search with state 0. */
    static void answerDiscovery(DatagramSocket socket, SocketAddress to) throws IOException {
        String s = serial;
        if (s != null) {
            byte[] answer = Json.obj("IP", host.getHostAddress(), "SERIAL", s, "type", Integer.parseInt(Devices.PLUG),
                    "firm", FIRM, "state", 0).toString().getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(answer, answer.length, to));
        }
    }

    private static void smartConfigLoop() {
        byte[] buf = new byte[1024];
        while (!smartConfig.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                smartConfig.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                received.add(text);
                JSONObject req = Json.parse(text);
                Device d = join(req.optString("ssid"), req.optString("password"));
                if (d != null) {
                    byte[] answer = Json.obj("bssid", d.serial.toLowerCase(Locale.ROOT), "ip", d.host).toString()
                            .getBytes(StandardCharsets.UTF_8);
                    smartConfig.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                // unreadable datagram: ignored, as a device would
            }
        }
    }

    private static void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                daemon(() -> serve(s), "setup-device-conn");
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        try (Socket sock = s) {
            OutputStream out = sock.getOutputStream();
            DataInputStream in = new DataInputStream(sock.getInputStream());
            while (true) {
                if (in.readUnsignedByte() != 0xA5 || in.readUnsignedByte() != 0x5A) {
                    continue;
                }
                int lo = in.readUnsignedByte(), hi = in.readUnsignedByte();
                int cmd = in.readUnsignedByte();
                byte[] body = new byte[Math.max(0, (lo | (hi << 8)) - 4)];
                in.readFully(body);
                if (in.readUnsignedByte() != Device.checksum(lo, hi, cmd, body)) {
                    continue;
                }
                String text = new String(body, StandardCharsets.UTF_8).trim();
                received.add(text);
                String sn = serial;
                if (cmd == Device.CMD_HEARTBEAT) {
                    out.write(Device.frame(Device.CMD_HEARTBEAT, body));
                } else if (cmd == Device.CMD_QUERY && sn != null) {
                    JSONObject info = Json.obj("serial", sn, "type", Integer.parseInt(Devices.PLUG),
                            "devtype", Devices.DEV_SN + Devices.PLUG, "firm", FIRM, "swversion", Device.SW_VERSION);
                    out.write(Device.frame(Device.CMD_REPORT,
                            Json.obj("devices", sn, "payload", info).toString().getBytes(StandardCharsets.UTF_8)));
                } else if (cmd == Device.CMD_SET && sn != null) {
                    JSONObject set = Json.parse(text.isEmpty() ? "{}" : text);
                    JSONObject p = set.optJSONObject("payload") != null ? set.optJSONObject("payload") : set;
                    Device d = join(p.optString("ssid"), p.optString("password"));
                    out.write(Device.frame(Device.CMD_SET_REPLY, new byte[]{(byte) (d == null ? 1 : 0)}));
                }
                out.flush();
            }
        } catch (Exception e) {
            // the app closed the link
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }
}
