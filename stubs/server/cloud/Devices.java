// Stand-in for the app's cloud service and smart plugs (not the real service): the devices and their discovery answer.
package cloud;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** All devices: each on its own loopback address (127.0.0.2, .3, ...) port 8803, plus the UDP discovery listener. */
public final class Devices {
    public static final int PORT = 8803;
    public static final int DISCOVERY_PORT = 8925;
    public static final String PLUG = "100301";
    public static final String LIGHT = "100401";
    /** Colour-temperature light, one that is also a gateway, and level (dimmer) lamp. (The RF outlet is a plug with the key "tx315".) */
    public static final String CT_LIGHT = "100202", GATEWAY_LIGHT = "100204", LEVEL_LAMP = "100501";
    /** Six-character prefix the cloud puts before the type code in a device's devtype ("devSn"). */
    public static final String DEV_SN = "180001";
    /** Broker the devices use (system property acplug.mqtt.uri, default tcp://127.0.0.1:1883). */
    static String mqttUri = System.getProperty("acplug.mqtt.uri", "tcp://127.0.0.1:1883");

    private static final List<Device> all = new CopyOnWriteArrayList<>();
    private static int next = 2;
    private static DatagramSocket discovery;

    private Devices() {
    }

    /** Makes and starts a device on the next free loopback address; a null serial gets a new one. */
    public static synchronized Device add(String serial, String devtype, String name) {
        int n = next++;
        String host = "127.0." + ((n - 2) / 253) + "." + ((n - 2) % 253 + 2);
        if (serial == null) {
            serial = String.format("02AC%08X", n);
        }
        double rated = LIGHT.equals(devtype) ? 9 : name != null && name.toLowerCase().contains("heater") ? 1500 : 40;
        Device d = new Device(serial, UUID.randomUUID().toString(), devtype, host, name, rated);
        all.add(d);
        d.start();
        return d;
    }

    public static List<Device> all() {
        return all;
    }

    public static Device bySerial(String serial) {
        for (Device d : all) {
            if (d.serial.equals(serial)) {
                return d;
            }
        }
        return null;
    }

    public static Device byUuid(String uuid) {
        for (Device d : all) {
            if (d.uuid.equals(uuid)) {
                return d;
            }
        }
        return null;
    }

    /** Presses the device's own switch: the new state is reported to LAN clients and over MQTT. */
    public static void setSwitch(String serial, boolean on) {
        bySerial(serial).setSwitch(on);
    }

    /** Powers the device off (closes its LAN port, leaves MQTT, stops answering) or back on. */
    public static void setOnline(String serial, boolean online) {
        Device d = bySerial(serial);
        if (online && !d.online) {
            d.start();
        } else if (!online && d.online) {
            d.stop();
        }
    }

    /** How many discovery requests arrived. */
    public static volatile int searches;

    /** Listens on acplug.discovery.host (default 127.0.0.1):8925 and answers {"search":..} datagrams. */
    static synchronized void startDiscovery() {
        if (discovery != null) {
            return;
        }
        String host = System.getProperty("acplug.discovery.host", "127.0.0.1");
        try {
            discovery = new DatagramSocket(null);
            discovery.setReuseAddress(true);
            discovery.bind(new InetSocketAddress(InetAddress.getByName(host), DISCOVERY_PORT));
        } catch (Exception e) {
            System.err.println("discovery: cannot listen on " + host + ":" + DISCOVERY_PORT + ": " + e);
            discovery = null;
            return;
        }
        Thread t = new Thread(Devices::discoveryLoop, "device-discovery");
        t.setDaemon(true);
        t.start();
    }

    private static void discoveryLoop() {
        byte[] buf = new byte[2048];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                discovery.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
                if (!Json.parse(text).has("search")) {
                    continue;
                }
                searches++;
                SetupDevice.answerDiscovery(discovery, p.getSocketAddress());
                for (Device d : all) {
                    if (d.online && d.discoverable) {
                        byte[] answer = Json.obj("IP", d.host, "SERIAL", d.serial, "type", Integer.parseInt(d.devtype),
                                "firm", 1, "state", d.isOn() ? 1 : 0).toString().getBytes(StandardCharsets.UTF_8);
                        discovery.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                    }
                }
            } catch (Exception e) {
                if (discovery.isClosed()) {
                    return;
                }
            }
        }
    }
}
