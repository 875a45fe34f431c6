/*
 * Runs the app's background networking as a sticky, unbound service. onCreate wires the pieces in
 * order: the main-looper handler, the shared MQTT and HTTP instances, a connectivity receiver that
 * is also run once by hand, a receiver for the app's MQTT and registration broadcasts, the
 * repeating discovery task and a thread reading UDP replies. MQTT work runs one task at a time on
 * a single-thread executor. Results come back to handleMessage and go on to appHandler, and most
 * state sits in static fields shared with the receivers and tasks.
 */
package com.veldavik.aclibrary;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background link of the app: UDP discovery every 7 s, network watching, MQTT, phone
 * registration. Results go to appHandler (see the what codes where they are sent).
 */
public class MessageService extends Service implements Handler.Callback {
    /**
     * The app's service-message handler, set by the activities.
     */
    public static Handler appHandler;

    /**
     * One network state under five names: 10000 = no network, 100001 = Wi-Fi, 100002 = mobile.
     */
    public static int networkState;
    public static int connectState;
    public static int connectionState;
    public static int connectionMode;
    public static int state;

    /**
     * MqttHandler sets this true after a successful connect and false on disconnect or a failed
     * connect; handleMessage clears it on 405.
     */
    public static boolean connected = false;
    public static boolean internetAvailable = false;
    /**
     * Reset in onCreate; while it is true, a lost connection (405) is not reported to the app.
     */
    public static boolean closing = false;
    public static boolean sendingPaused = false;
    /**
     * MqttHandler reads this each time it builds a client, so a change takes effect on the next
     * connect.
     */
    public static String mqttServer = "tcp://iot.cloud.example:1883";
    /**
     * {phone uuid, phone token}: MQTT client id base / user name and password.
     */
    public static String[] credentials;
    /**
     * The MQTT topics to subscribe (each device's "<uuid>_bc").
     */
    public static String[] topics;

    public static final byte[] PACKET_HEADER = {(byte) 0xA5, (byte) 0x5A};
    public static byte[] heartbeatPacket = SocketClient.frame("{\"heartbeat\":1}", (byte) 1);
    public static byte[] broadcastData = "{\"search\":\"devices\"}".getBytes(StandardCharsets.UTF_8);
    /**
     * receiveReplies polls this field every 500 ms until it is set, and onDestroy closes and
     * clears it.
     */
    public static DatagramSocket socket;
    public static DatagramPacket packet;

    public Handler handler;
    public MqttHandler mqttHandler;
    /**
     * Same object as mqttHandler; both come from MqttHandler.getInstance().
     */
    public MqttHandler mqttClient;
    public HttpClient httpClient;
    /**
     * Its single thread runs MQTT connect, subscribe, publish, unsubscribe and close tasks
     * strictly in the order they were submitted.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private DiscoveryTask discoveryTask;
    private NetworkReceiver networkReceiver;
    private MessageBroadcastReceiver messageReceiver;
    /**
     * volatile because the reply thread reads it while onDestroy writes it on the main thread.
     */
    private volatile boolean running;

    static void sendToApp(int what, Object obj) {
        // Copied to a local so that appHandler being set to null between the check and the send
        // cannot cause a NullPointerException.
        Handler h = appHandler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        closing = false;
        running = true;
        handler = new Handler(Looper.getMainLooper(), this);
        mqttHandler = MqttHandler.getInstance();
        mqttClient = mqttHandler;
        httpClient = HttpClient.getInstance();
        networkReceiver = new NetworkReceiver(this);
        register(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Called once with a null intent to set the network state at start; NetworkReceiver
        // ignores the intent and asks ConnectivityManager itself.
        networkReceiver.onReceive(this, null);
        messageReceiver = new MessageBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"PHONE_SUBSCRIBE_MQTT_MESSAGE", "PHONE_CONNECT_MQTT_MESSAGE",
                "PHONE_PUBLISH_MQTT_MESSAGE", "PHONE_UNSUBSCRIBE_MQTT_MESSAGE", "PHONE_DISCONNECT_MQTT_MESSAGE",
                "USER_REGISTER_PHONE"}) {
            filter.addAction(action);
        }
        register(messageReceiver, filter);
        discoveryTask = new DiscoveryTask(this);
        // The first discovery runs on the next turn of the looper and then repeats every 7 s.
        handler.post(discoveryTask);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // receive blocks, so the loop needs its own thread; it ends when running turns
                // false or the socket is closed.
                receiveReplies();
            }
        }).start();
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        // Android 13 added the export flag. NOT_EXPORTED limits these receivers to the system's
        // and the app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself carries nothing this service uses.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared first so the reply loop stops once closing the socket below wakes its blocked
        // receive.
        running = false;
        handler.removeCallbacks(discoveryTask);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(messageReceiver);
        // Runs after any MQTT tasks already queued; shutdown lets it finish but takes no new work,
        // and the receivers that submit work are already unregistered.
        executor.execute(new CloseConnectionTask(this));
        executor.shutdown();
        if (socket != null) {
            socket.close();
            socket = null;
        }
        super.onDestroy();
    }

    // 405: MQTT connection lost (app 200003 unless closing); 406: MQTT message (app 108);
    // anything else (200001 connected) goes to the app as it is.
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 405) {
            connected = false;
            if (!closing) {
                sendToApp(200003, null);
            }
        } else if (msg.what == 406) {
            sendToApp(108, msg.obj);
        } else {
            sendToApp(msg.what, msg.obj);
        }
        // Returning true tells Handler the message needs no further handling.
        return true;
    }

    // Discovery replies reach the socket UdpBroadcastTask sends from; each one goes to the app
    // as 114 with the reply's JSON text.
    private void receiveReplies() {
        byte[] buffer = new byte[1024];
        while (running) {
            // Read once per pass so the same socket object is checked, used and tested for
            // closing.
            DatagramSocket s = socket;
            try {
                if (s == null) {
                    Thread.sleep(500);
                    continue;
                }
                // The 1024-byte buffer is reused for every reply, so a longer reply is cut to that
                // size.
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                s.receive(reply);
                // Only the received length is decoded, so bytes left over from an older, longer
                // reply never appear; trim drops surrounding whitespace.
                sendToApp(114, new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).trim());
            } catch (Exception e) {
                // Other errors are ignored and the loop goes on; only a closed socket ends the
                // thread.
                if (s != null && s.isClosed()) {
                    return;
                }
            }
        }
    }

    public String getDeviceMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only the wlan0 interface counts, and its bytes become lowercase two-digit hex
                // pairs joined by colons.
                if (nif.getName().equalsIgnoreCase("wlan0") && mac != null) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return text.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when no wlan0 address is found or the interface lookup throws.
        return ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }

    static class MessageBroadcastReceiver extends BroadcastReceiver {
        final MessageService service;

        MessageBroadcastReceiver(MessageService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions replace the credentials, merge new topics into the static list and then
            // differ only in which task they queue.
            if ("PHONE_SUBSCRIBE_MQTT_MESSAGE".equals(action) || "PHONE_CONNECT_MQTT_MESSAGE".equals(action)) {
                credentials = new String[]{intent.getStringExtra("PHONEUUID"), intent.getStringExtra("PHONETOKEN")};
                // New topics are appended without duplicates in their existing order. For example,
                // [a,b] plus [b,c] gives [a,b,c].
                List<String> list = topics == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(topics));
                String[] added = intent.getStringArrayExtra("TOPICS");
                for (int i = 0; added != null && i < added.length; i++) {
                    if (!list.contains(added[i])) {
                        list.add(added[i]);
                    }
                }
                topics = list.toArray(new String[0]);
                service.executor.execute("PHONE_SUBSCRIBE_MQTT_MESSAGE".equals(action)
                        ? new SubscribeWithLogTask(this) : new SubscribeTask(this));
            } else if ("PHONE_PUBLISH_MQTT_MESSAGE".equals(action)) {
                service.executor.execute(new PublishTask(this, intent.getStringExtra("TOPIC"), intent.getStringExtra("MESSAGE")));
            } else if ("PHONE_UNSUBSCRIBE_MQTT_MESSAGE".equals(action)) {
                List<String> list = topics == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(topics));
                String[] removed = intent.getStringArrayExtra("TOPICS");
                if (removed != null) {
                    // removeAll drops every copy of each given topic. The list left behind is the
                    // one MqttHandler.unsubscribe keeps.
                    list.removeAll(Arrays.asList(removed));
                }
                topics = list.toArray(new String[0]);
                service.executor.execute(new UnsubscribeTask(this));
            } else if ("PHONE_DISCONNECT_MQTT_MESSAGE".equals(action)) {
                service.executor.execute(new DisconnectTask(this));
            } else if ("USER_REGISTER_PHONE".equals(action)) {
                service.executor.execute(new RegisterDeviceTask(service, false));
            }
        }
    }
}
