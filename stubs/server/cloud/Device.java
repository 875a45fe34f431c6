// Stand-in for the app's cloud service and smart plugs (not the real service): one plug or light.
package cloud;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A device with its state, a LAN frame server on host:8803 and an MQTT client that reads commands
 * from topic uuid and reports on uuid_bc.
 */
public class Device {
    public static final int CMD_HEARTBEAT = 1, CMD_QUERY = 2, CMD_REPORT = 3, CMD_SET = 0x81, CMD_SET_REPLY = 0x82;
    public static final String SW_VERSION = "1.0.0";
    /** Light, lamp and RF outlet (tx315 2 off / 3 on) keys a status answer (query 1) carries besides switch, power and timer. */
    static final List<String> CONTROL_KEYS = Arrays.asList("rgb", "bri", "mode", "brightness", "ratio", "level", "tx315", "hidden");
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "device-timers");
        t.setDaemon(true);
        return t;
    });

    public final String serial;
    public final String uuid;
    /** Type code as the app's lists know it, e.g. "100301" (plug) or "100401" (light). */
    public final String devtype;
    /** Loopback address the LAN server listens on. */
    public final String host;
    public final double ratedPower;
    public volatile String name;
    public volatile boolean online = true;
    /** Answers discovery datagrams when true (and online). */
    public volatile boolean discoverable = true;
    /** Cloud-side parameters (/v1/getparams, /v1/setparams), e.g. privacy. */
    public final JSONObject params = new JSONObject();
    /** Device state keys as the app reads them: switch, power, swversion and whatever the app set. */
    final JSONObject state = new JSONObject();
    /** Every command payload the device received (LAN or MQTT), oldest first. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** When true the device takes commands but answers and reports nothing (the app's requests time out). */
    public volatile boolean silent;
    /** The countdown timer: its end (epoch ms, 0 = none) and the switch state it sets then. */
    private long timerEnd;
    private int timerAction;
    private ScheduledFuture<?> timerTask;

    private final List<OutputStream> clients = new CopyOnWriteArrayList<>();
    private final Map<OutputStream, Socket> sockets = new ConcurrentHashMap<>();
    private ServerSocket server;
    private MqttAsyncClient mqtt;
    /** Counts start() calls, so an MQTT connect loop of an earlier power-on gives up. */
    private int generation;

    Device(String serial, String uuid, String devtype, String host, String name, double ratedPower) {
        this.serial = serial;
        this.uuid = uuid;
        this.devtype = devtype;
        this.host = host;
        this.name = name;
        this.ratedPower = ratedPower;
        synchronized (state) {
            Json.put(params, "privacy", false);
            seed();
        }
    }

    /** The state of a new (or reset) device: off, no schedules, and its type's light keys. */
    private void seed() {
        Json.into(state, "switch", 0, "power", 0, "swversion", SW_VERSION, "schedule", new JSONArray());
        if (devtype.equals(Devices.LIGHT)) {
            Json.into(state, "rgb", new JSONArray(Arrays.asList(255, 255, 255)), "bri", 255, "mode", 0);
        } else if (devtype.equals(Devices.CT_LIGHT) || devtype.equals(Devices.GATEWAY_LIGHT)) {
            Json.into(state, "brightness", 100, "ratio", 50);
        } else if (devtype.equals(Devices.LEVEL_LAMP)) {
            Json.into(state, "level", 100);
        }
    }

    // ---------- state ----------

    public boolean isOn() {
        synchronized (state) {
            return state.optInt("switch") == 1;
        }
    }

    public double getPower() {
        synchronized (state) {
            return state.optDouble("power", 0);
        }
    }

    /** A copy of the device's state keys, with "schedule" (the list), "timer" (seconds left) and "action". */
    public JSONObject getState() {
        synchronized (state) {
            return timer(Json.parse(state.toString()));
        }
    }

    /** Changes a key at the device (as its own buttons would) and reports it over LAN and MQTT. */
    public void change(String key, Object value) {
        report(apply(Json.obj(key, value)));
    }

    /** Ends a running countdown now, as if its time were up. */
    public void endTimer() {
        if (timerTask != null && timerTask.cancel(false)) {
            timerDone();
        }
    }

    /** Applies a command payload; returns the keys that changed as a report payload. */
    JSONObject apply(JSONObject payload) {
        JSONObject report = new JSONObject();
        synchronized (state) {
            for (String key : Json.keys(payload)) {
                if (key.equals("switch")) {
                    int on = payload.optInt("switch", payload.optBoolean("switch") ? 1 : 0) != 0 ? 1 : 0;
                    // Power in this stub is a fixed value, ratedPower whenever the switch is on
                    // and 0 when it is off, whereas a metering plug reports what its load actually
                    // draws.
                    Json.into(state, "switch", on, "power", on == 1 ? ratedPower : 0);
                    Json.into(report, "switch", on, "power", state.opt("power"));
                } else if (key.equals("schedule") || key.equals("delschedule")) {
                    editSchedules(key, payload.opt(key));
                    Json.put(report, "schedule", state.opt("schedule"));
                } else if (key.equals("timer")) {
                    startTimer(payload.optInt("timer"), payload.optInt("action"));
                    timer(report);
                } else if (key.equals("reset")) {
                    startTimer(0, 0);
                    seed();
                    Json.into(report, "reset", 1, "switch", 0, "power", 0);
                } else if (!key.equals("action")) {
                    Json.put(state, key, payload.opt(key));
                    Json.put(report, key, payload.opt(key));
                }
            }
        }
        return report;
    }

    /** The answer payload to querystatus N: 1 status, 3 firmware, 4 schedules, 5 timer, 6 thresholds (all 0 until set), anything else all state keys. */
    JSONObject query(int n) {
        synchronized (state) {
            if (n == 1) {
                JSONObject p = Json.obj("switch", state.opt("switch"), "power", state.opt("power"));
                for (String k : CONTROL_KEYS) {
                    if (state.has(k)) {
                        Json.put(p, k, state.opt(k));
                    }
                }
                return timer(p);
            } else if (n == 3) {
                return Json.obj("swversion", state.opt("swversion"));
            } else if (n == 4) {
                return Json.obj("schedule", state.opt("schedule"));
            } else if (n == 5) {
                return timer(new JSONObject());
            } else if (n == 6) {
                return Json.obj("threshold", state.has("threshold") ? state.opt("threshold")
                        : Json.obj("consumption", 0, "overload", 0, "consumption_enable", 0, "overload_enable", 0));
            }
            return timer(Json.parse(state.toString()));
        }
    }

    /** Puts "timer" (seconds left, 0 = none) and "action" (the switch state at its end) into p. */
    private JSONObject timer(JSONObject p) {
        long left = timerEnd - System.currentTimeMillis();
        return Json.into(p, "timer", timerEnd == 0 ? 0 : (int) Math.max(0, (left + 999) / 1000), "action", timerAction);
    }

    private void startTimer(int seconds, int action) {
        if (timerTask != null) {
            timerTask.cancel(false);
        }
        timerAction = action;
        timerEnd = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
        timerTask = seconds > 0 ? CLOCK.schedule(this::timerDone, seconds, TimeUnit.SECONDS) : null;
    }

    private void timerDone() {
        JSONObject r;
        synchronized (state) {
            timerEnd = 0;
            r = Json.put(apply(Json.obj("switch", timerAction)), "timer", 0);
        }
        report(r);
    }

    /** "schedule": adds the entry (id 0: a new id) or replaces the one with its id; "delschedule": removes the ids. */
    private void editSchedules(String key, Object value) {
        JSONArray list = state.optJSONArray("schedule"), kept = new JSONArray();
        JSONObject entry = key.equals("schedule") ? (JSONObject) value : null;
        Set<Integer> gone = new HashSet<>();
        for (int i = 0; value instanceof JSONArray && i < ((JSONArray) value).length(); i++) {
            gone.add(((JSONArray) value).optInt(i));
        }
        int max = 0;
        boolean replaced = false;
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.optJSONObject(i);
            max = Math.max(max, s.optInt("id"));
            if (entry != null && entry.optInt("id") == s.optInt("id")) {
                kept.put(entry);
                replaced = true;
            } else if (!gone.contains(s.optInt("id"))) {
                kept.put(s);
            }
        }
        if (entry != null && !replaced) {
            kept.put(entry.optInt("id") == 0 ? Json.put(entry, "id", max + 1) : entry);
        }
        Json.put(state, "schedule", kept);
    }

    /** Changes the switch at the device (a button press) and reports it over LAN and MQTT. */
    public void setSwitch(boolean on) {
        report(apply(Json.obj("switch", on ? 1 : 0)));
    }

    /** Sends a report payload to every LAN client (type 3) and on MQTT topic uuid_bc. */
    public void report(JSONObject payload) {
        if (!online) {
            return;
        }
        String body = Json.obj("devices", serial, "payload", payload).toString();
        for (OutputStream out : clients) {
            send(out, CMD_REPORT, body.getBytes(StandardCharsets.UTF_8));
        }
        publish(payload);
    }

    // ---------- start / stop ----------

    synchronized void start() {
        online = true;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(host), Devices.PORT));
            Thread t = new Thread(this::acceptLoop, "device-" + serial);
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            System.err.println("device " + serial + ": cannot listen on " + host + ":" + Devices.PORT + ": " + e);
        }
        int gen = ++generation;
        Thread m = new Thread(() -> connectMqtt(gen), "device-mqtt-" + serial);
        m.setDaemon(true);
        m.start();
    }

    synchronized void stop() {
        online = false;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket s : sockets.values()) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
        sockets.clear();
        try {
            if (mqtt != null) {
                mqtt.disconnectForcibly(0, 1000);
                mqtt.close(true);
            }
        } catch (Exception ignored) {
        }
        mqtt = null;
    }

    // ---------- LAN frames ----------

    private void acceptLoop() {
        ServerSocket ss = server;
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                Thread t = new Thread(() -> serve(s), "device-conn-" + serial);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        OutputStream out = null;
        try {
            out = s.getOutputStream();
            sockets.put(out, s);
            clients.add(out);
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                if (in.readUnsignedByte() != 0xA5) {
                    continue;
                }
                int b = in.readUnsignedByte();
                if (b != 0x5A) {
                    continue;
                }
                int lo = in.readUnsignedByte(), hi = in.readUnsignedByte();
                int len = lo | (hi << 8);
                int cmd = in.readUnsignedByte();
                byte[] body = new byte[Math.max(0, len - 4)];
                in.readFully(body);
                int ck = in.readUnsignedByte();
                if (ck != checksum(lo, hi, cmd, body)) {
                    continue;
                }
                handleFrame(out, cmd, body);
            }
        } catch (IOException e) {
            // client gone or device switched off
        } finally {
            if (out != null) {
                clients.remove(out);
                sockets.remove(out);
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handleFrame(OutputStream out, int cmd, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (cmd == CMD_HEARTBEAT) {
            send(out, CMD_HEARTBEAT, body.length > 0 ? body : "{\"heartbeat\":1}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        received.add(text);
        if (silent) {
            return;
        }
        JSONObject payload;
        try {
            payload = Json.parse(text).getJSONObject("payload");
        } catch (Exception e) {
            payload = null;
        }
        if (cmd == CMD_QUERY && payload != null) {
            String reply = Json.obj("devices", serial, "payload", query(payload.optInt("querystatus", 1))).toString();
            send(out, CMD_REPORT, reply.getBytes(StandardCharsets.UTF_8));
        } else if (cmd == CMD_SET) {
            send(out, CMD_SET_REPLY, new byte[]{(byte) (payload == null ? 1 : 0)});
            if (payload != null) {
                report(apply(payload));
            }
        }
    }

    static int checksum(int lo, int hi, int cmd, byte[] body) {
        int sum = lo + hi + cmd;
        for (byte b : body) {
            sum += b & 0xFF;
        }
        return sum & 0xFF;
    }

    /** Builds a frame: A5 5A, len LE (= n + 4), cmd, body, checksum. */
    static byte[] frame(int cmd, byte[] body) {
        int len = body.length + 4;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0xA5);
        f.write(0x5A);
        f.write(len & 0xFF);
        f.write((len >> 8) & 0xFF);
        f.write(cmd);
        f.write(body, 0, body.length);
        f.write(checksum(len & 0xFF, (len >> 8) & 0xFF, cmd, body));
        return f.toByteArray();
    }

    private void send(OutputStream out, int cmd, byte[] body) {
        byte[] f = frame(cmd, body);
        synchronized (out) {
            try {
                out.write(f);
                out.flush();
            } catch (IOException e) {
                clients.remove(out);
            }
        }
    }

    /** Number of LAN connections the device has open now. */
    public int lanClients() {
        return clients.size();
    }

    // ---------- MQTT ----------

    private void connectMqtt(int gen) {
        while (current(gen)) {
            try {
                MqttAsyncClient c = new MqttAsyncClient(Devices.mqttUri, "dev-" + uuid, new MemoryPersistence());
                MqttConnectOptions o = new MqttConnectOptions();
                o.setAutomaticReconnect(true);
                o.setCleanSession(true);
                c.setCallback(new MqttCallbackExtended() {
                    public void connectComplete(boolean reconnect, String uri) {
                        try {
                            c.subscribe(uuid, 1);
                        } catch (Exception e) {
                            System.err.println("device " + serial + ": subscribe failed: " + e);
                        }
                    }

                    public void connectionLost(Throwable cause) {
                    }

                    public void messageArrived(String topic, MqttMessage message) {
                        onMqtt(new String(message.getPayload(), StandardCharsets.UTF_8));
                    }

                    public void deliveryComplete(IMqttDeliveryToken token) {
                    }
                });
                try {
                    c.connect(o).waitForCompletion(5000);
                } catch (Exception e) {
                    c.close(true);
                    throw e;
                }
                synchronized (this) {
                    if (!current(gen)) {
                        c.disconnectForcibly(0, 1000);
                        c.close(true);
                        return;
                    }
                    mqtt = c;
                }
                return;
            } catch (Exception e) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private synchronized boolean current(int gen) {
        return online && gen == generation;
    }

    /** True when the device's MQTT client is connected to the broker. */
    public boolean mqttConnected() {
        MqttAsyncClient c = mqtt;
        return c != null && c.isConnected();
    }

    private void onMqtt(String text) {
        if (!online) {
            return;
        }
        received.add(text);
        if (silent) {
            return;
        }
        try {
            JSONObject payload = Json.parse(text).getJSONObject("payload");
            if (payload.has("querystatus")) {
                publish(query(payload.optInt("querystatus", 1)));
            } else {
                report(apply(payload));
            }
        } catch (Exception e) {
            System.err.println("device " + serial + ": bad MQTT command " + text);
        }
    }

    private void publish(JSONObject payload) {
        MqttAsyncClient c = mqtt;
        if (c == null || !c.isConnected()) {
            return;
        }
        String topic = uuid + "_bc";
        String msg = Json.obj("topic", topic, "data", Json.obj("fromUuid", uuid, "payload", payload)).toString();
        try {
            MqttMessage m = new MqttMessage(msg.getBytes(StandardCharsets.UTF_8));
            m.setQos(1);
            c.publish(topic, m);
        } catch (Exception e) {
            System.err.println("device " + serial + ": publish failed: " + e);
        }
    }

    @Override
    public String toString() {
        return name + " (" + serial + ", " + devtype + ", " + host + ", uuid " + uuid + ")";
    }
}
