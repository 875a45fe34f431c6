/*
 * Every screen extends this class to share one process-wide model: static maps of devices, hidden
 * devices, groups and links, loaded once from DatabaseManager by the first onCreate. Each instance
 * gets its own main-thread handler, executor and MessageHandler, and points
 * MessageService.appHandler at its MessageHandler on create and on resume, so the screen in front
 * receives the service traffic. Commands are built as JSON text and go through send, which uses a
 * LAN task when the device has an address and port, and otherwise an MQTT broadcast keyed by uuid.
 * Reports come back through applySwitchPayload and applyDevicePayload, which update the shared
 * DeviceInfo and post what-numbers to the screens.
 */
package com.quabelio.smartplugtr;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quabelio.database.AcDatabaseHelper;
import com.quabelio.database.DatabaseManager;
import com.quabelio.entities.AccountInfo;
import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.GroupDevice;
import com.quabelio.gcm.GcmState;
import com.quabelio.smartplugtr.util.ActivityStack;
import com.quabelio.smartplugtr.util.PrefsHelper;
import com.quabelio.view.DialogBuilder;
import com.quabelio.view.LoadingDialog;
import com.veldavik.aclibrary.HttpClient;
import com.veldavik.aclibrary.MessageService;
import com.veldavik.aclibrary.WiFiManagementAPI;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of every screen: the shared device/account state, the message dispatch to handleMessage,
 * and the commands to the devices (over the LAN when a device's address is known, else MQTT).
 */
public class BaseActivity extends Activity {

    /** Told when a device goes offline. */
    interface DeviceOfflineListener {
        void onDeviceOffline(String serial);
    }

    /** Checks that a host answers on port 80. */
    static class NetworkUtil {
        boolean isReachable(String host) {
            Socket socket = new Socket();
            try {
                // Uses a 3000 ms connect timeout. Any IOException, whether refused or timed out,
                // counts as unreachable.
                socket.connect(new InetSocketAddress(host, 80), 3000);
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    // Closed on both paths, so the socket never stays open.
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The statics are shared by all screens and last as long as the process.
     */
    static HttpClient httpClient;
    static DatabaseManager database;
    /** The phone's cloud credentials (phone row). */
    static DeviceInfo userInfo;
    /** Known devices by serial number. */
    static final Map<String, DeviceInfo> devices = new ConcurrentHashMap<String, DeviceInfo>();
    /** Hidden devices: serial number to name. */
    static final Map<String, String> hiddenDevices = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Groups by id, loaded from the database at start.
     */
    static final Map<Integer, GroupDevice> groupMap = new ConcurrentHashMap<Integer, GroupDevice>();
    static final Map<String, String> uuidToAddress = new ConcurrentHashMap<String, String>();
    static final Map<String, String> subscribedDevices = new ConcurrentHashMap<String, String>();
    /** Serial numbers with an open LAN link; cleared on a network change so the links are made anew. */
    static final Set<String> connections = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    static DeviceOfflineListener deviceListener;
    static boolean privacyEnabled;
    static int retryCount = 3;
    static int reconnectAttempts = 3;
    static boolean refreshFinished;
    static long refreshStartTime;
    static final NetworkUtil networkUtil = new NetworkUtil();
    static WifiManager wifiAdmin;
    static WiFiManagementAPI wifiApi;

    /** UI dispatcher: every message goes to handleMessage on the main thread. */
    Handler handler;
    /** Handler for the service and LAN layers (what 108, 2000xx, network states). */
    MessageHandler serviceHandler;
    ExecutorService executor;
    LoadingDialog loadingDialog;
    LoadingDialog connectingDialog;
    Runnable reconnectTask;
    long lastNetworkChangeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // database doubles as the first-run flag: only the first screen created in a process loads
        // the tables.
        if (database == null) {
            httpClient = HttpClient.getInstance();
            database = new DatabaseManager(new AcDatabaseHelper(getApplicationContext()));
            userInfo = database.getUser();
            devices.putAll(database.getDevices());
            hiddenDevices.putAll(database.getHiddenDevices());
            groupMap.putAll(database.getGroups());
            wifiAdmin = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiApi = WiFiManagementAPI.getInstance(getApplicationContext());
        }
        // A new dispatcher for each screen, always on the main looper.
        ForwardingHandler dispatcher = new ForwardingHandler(this, Looper.getMainLooper());
        dispatcher.setListener(new HandlerDelegate(this));
        handler = dispatcher;
        executor = Executors.newCachedThreadPool();
        serviceHandler = new MessageHandler(this);
        // The screen created last receives the service messages until another screen is created or
        // resumed.
        MessageService.appHandler = serviceHandler;
        reconnectTask = new ReconnectTask(serviceHandler);
        ActivityStack.addActivity(this);
        // The hooks run in this fixed order after all the fields above are set, so subclasses may
        // use handler, executor and database in any of them.
        initViews(savedInstanceState);
        setUp(savedInstanceState);
        initContent(savedInstanceState);
        initialize(savedInstanceState);
        initData(savedInstanceState);
        setupActivity(savedInstanceState);
        readDeviceFromIntent(savedInstanceState);
        onInit(savedInstanceState);
    }

    // Set-up hooks: each screen overrides the one it uses; all run at the end of onCreate.
    void initViews(Bundle savedInstanceState) {
    }

    void setUp(Bundle savedInstanceState) {
    }

    void initContent(Bundle savedInstanceState) {
    }

    void initialize(Bundle savedInstanceState) {
    }

    void initData(Bundle savedInstanceState) {
    }

    void setupActivity(Bundle savedInstanceState) {
    }

    void readDeviceFromIntent(Bundle savedInstanceState) {
    }

    void onInit(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming a screen makes it the target again after another screen took it.
        MessageService.appHandler = serviceHandler;
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    /** Messages of handler and those the service handler passes on. */
    protected void handleMessage(Message msg) {
        // Subclasses override this or onDeviceMessage; the base only forwards.
        onDeviceMessage(msg);
    }

    protected void onDeviceMessage(Message msg) {
    }

    public DialogBuilder createDialog(String title, String msg) {
        return new DialogBuilder(this).setTitle(title).setMessage(msg);
    }

    public DialogBuilder buildDialog(String title, String msg) {
        return createDialog(title, msg);
    }

    DialogBuilder showTipDialog(String title, String msg) {
        return createDialog(title, msg);
    }

    void initLoadingDialog(Context context) {
        loadingDialog = new LoadingDialog(context).build(context);
    }

    /** Connects to the MQTT broker with the phone's credentials, subscribing to every device's reports. */
    void connectMqtt() {
        List<String> topics = new ArrayList<String>();
        for (DeviceInfo info : devices.values()) {
            // Devices without a uuid get no topic; each topic is the uuid followed by _bc.
            if (!TextUtils.isEmpty(info.getUuid())) {
                topics.add(info.getUuid() + "_bc");
            }
        }
        Intent intent = new Intent("PHONE_CONNECT_MQTT_MESSAGE");
        intent.putExtra("PHONEUUID", userInfo.getUuid());
        intent.putExtra("PHONETOKEN", userInfo.getToken());
        intent.putExtra("TOPICS", topics.toArray(new String[0]));
        sendBroadcast(intent);
    }

    void initConnection() {
        connectMqtt();
    }

    /** Asks every device for its status. */
    void startConnection() {
        for (DeviceInfo info : devices.values()) {
            // Query 1 asks for status; the answers come back as reports.
            sendCommand(info, 1);
        }
    }

    /** Drops the LAN links (the next command to each device opens a new one) and asks every device again. */
    void reconnect() {
        // Clearing connections is what forces new LAN links; startConnection then sends to every
        // device.
        connections.clear();
        startConnection();
    }

    /**
     * Log out, or the session has ended on the server: back to the login screen. The account's devices
     * and groups are forgotten, and the next login tells the cloud the push token again.
     */
    void relogin() {
        // The maps are cleared before the tables; then the screen stack is finished and the login
        // screen started.
        PrefsHelper.putBoolean(this, "Is_Login", false);
        devices.clear();
        hiddenDevices.clear();
        groupMap.clear();
        uuidToAddress.clear();
        subscribedDevices.clear();
        database.clearAccount();
        GcmState.appIdRegistered = false;
        ActivityStack.finishAll();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /** A status report (payload with "switch") from the device with serial number address. */
    void applySwitchPayload(String address, JSONObject payload, boolean fromCloud) {
        DeviceInfo info = devices.get(address);
        // opt with the current value as default keeps a field unchanged when the report leaves out
        // its key.
        info.state = payload.optInt("switch", info.state);
        info.power = payload.optDouble("power", info.power);
        info.remaining = payload.optInt("timer", info.remaining);
        info.online = true;
        info.activated = false;
        info.notifiable = false;
        // 1007 with the serial as obj, posted to this screen only.
        handler.obtainMessage(1007, address).sendToTarget();
    }

    /** Asks the device for one kind of state: 1 status, 3 firmware version, 4 schedules, 6 thresholds. */
    void sendCommand(DeviceInfo info, int query) {
        // Command byte 2 marks a query: sendCommand(info, 4) sends {"querystatus":4}.
        send(info, "{\"querystatus\":" + query + "}", (byte) 2);
    }

    /** Sets state on the device; payload is the JSON object of the keys to set. */
    void sendPayload(DeviceInfo info, String payload) {
        // Command byte 0x81 marks a set.
        send(info, payload, (byte) 0x81);
    }

    /** Turns a plug or light on when it is off, else off. */
    void switchDevice(DeviceInfo info) {
        // Only state 1 counts as on: 1 sends 0, and any other value sends 1.
        sendPayload(info, "{\"switch\":" + (info.state == 1 ? 0 : 1) + "}");
    }

    void sendLightSwitch(String serial, int on) {
        sendPayload(devices.get(serial), "{\"switch\":" + on + "}");
    }

    private void send(DeviceInfo info, String payload, byte cmd) {
        // sendTime is stamped even when neither path applies and nothing is sent.
        info.sendTime = System.currentTimeMillis();
        // The LAN path needs both an address and a non-zero port, and its body names the device by
        // serial number. The MQTT path names the device by uuid and publishes on a topic of the
        // bare uuid.
        if (info.getIp() != null && info.getPort() != 0) {
            String body = "{\"devices\":\"" + info.getSerialNumber() + "\",\"payload\":" + payload + "}";
            handler.post(new LanSendTask(info.getIp(), info.getPort(), info.getSerialNumber(), body, cmd, serviceHandler));
        } else if (!TextUtils.isEmpty(info.getUuid())) {
            Intent intent = new Intent("PHONE_PUBLISH_MQTT_MESSAGE");
            intent.putExtra("TOPIC", info.getUuid());
            intent.putExtra("MESSAGE", "{\"devices\":\"" + info.getUuid() + "\",\"payload\":" + payload + "}");
            sendBroadcast(intent);
        }
    }

    /** Reads every device's privacy setting from the cloud; the result comes as message 1 (obj Boolean). */
    void loadPrivacyState() {
        executor.execute(new PrivacyQueryTask(this));
    }

    public void onPrivacyResult(boolean state) {
        // Saved in the static field, then PrivacySetTask is started on the executor.
        privacyEnabled = state;
        executor.execute(new PrivacySetTask(this));
    }

    /** Called on a worker thread by PrivacySetTask. */
    void onPrivacySet(boolean allTrue) {
        // obtainMessage and sendToTarget may be called from any thread; handleMessage receives the
        // message on the main thread.
        handler.obtainMessage(1, allTrue).sendToTarget();
    }

    /** info: a row of the hide screen (name, address = serial number). */
    void hideDevice(AccountInfo info) {
        // The database is updated first, then the maps; the same call also deletes the devices
        // row.
        database.hideDevice(info.getAddress(), info.getName());
        hiddenDevices.put(info.getAddress(), info.getName());
        devices.remove(info.getAddress());
    }

    int getUtcOffsetHours() {
        // The offset in ms is divided by 3,600,000 and truncated, using daylight saving as it is
        // at this moment: UTC+5:30 gives 19,800,000 / 3,600,000 = 5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the full class name of each running service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // ---------- Lights, level lamps, the RF outlet, schedules and timers (control screens) ----------
    // Payload keys, the same in commands and in the device's reports (read back by applyDevicePayload):
    // colour light "rgb" [r,g,b] (0..255, already scaled by brightness), "bri" 0..255, "mode" 0 colour /
    // 1 white; colour-temperature light "brightness" 0..100, "ratio" 0..100 (warm to cool); level lamp
    // "level" 0..100; RF outlet "tx315" 2 off / 3 on; timer "timer" seconds left (0 = none), "action"
    // 0 off / 1 on at its end; "schedule" the list (a command sends one entry, id 0 = new entry),
    // "delschedule" [ids]; "swversion"; "reset" 1; 100204 gateway "hidden" 1|0 and "kickout" 1|0.
    // Queries (sendCommand(info, n)): 4 schedules, 5 timer.

    /** Colour light: rgb and bri as above; rgbMode false = white light; forced also turns it on or off. */
    void sendLightCommand(DeviceInfo info, int[] rgb, float bri, boolean rgbMode, boolean forced, boolean on) {
        // bri is cut to an int, so 200.7 becomes 200. The switch key is added only when forced; on
        // then adds ,"switch":1.
        sendPayload(info, "{\"rgb\":[" + rgb[0] + "," + rgb[1] + "," + rgb[2] + "],\"bri\":" + (int) bri
                + ",\"mode\":" + (rgbMode ? 0 : 1) + (forced ? ",\"switch\":" + (on ? 1 : 0) : "") + "}");
    }

    /** Colour-temperature light: brightness and ratio 0..100. */
    void sendLightControl(String serial, int brightness, int ratio) {
        sendPayload(devices.get(serial), "{\"brightness\":" + brightness + ",\"ratio\":" + ratio + "}");
    }

    /** Level lamp: level 0..100. */
    void setDeviceLevel(DeviceInfo info, int level) {
        sendPayload(info, "{\"level\":" + level + "}");
    }

    /** RF outlet: switches the outlet to the state it is not in (rfOutletState 2 = off, 3 = on). */
    void switchOutlet(DeviceInfo info) {
        // Only 2 counts as off: 2 sends 3, and any other state sends 2.
        sendPayload(info, "{\"tx315\":" + (info.getRfOutletState() == 2 ? 3 : 2) + "}");
    }

    /** 100204: hides (1) or shows (0) the light's gateway. */
    void updateVisibility(String serial, int hidden) {
        sendPayload(devices.get(serial), "{\"hidden\":" + hidden + "}");
    }

    /** 100204: removes the devices paired with the gateway. */
    void requestKickout(String serial) {
        sendPayload(devices.get(serial), "{\"kickout\":1}");
    }

    /** 100204: sets the kick-out state (0 = over). */
    void setKickout(String serial, int kickout) {
        sendPayload(devices.get(serial), "{\"kickout\":" + kickout + "}");
    }

    /** Restores the device's factory settings; its answer ("reset") comes as message 1013. */
    void resetDevice(String serial) {
        sendPayload(devices.get(serial), "{\"reset\":1}");
    }

    /** Adds (scheduleId 0) or replaces one schedule on the device; the device answers with its list. */
    void sendScheduleCommand(DeviceInfo target, com.quabelio.entities.ScheduleInfo s) {
        // Locale.ROOT keeps the %d digits ASCII in every device locale, so the JSON numbers never
        // come out in local digits.
        sendPayload(target, String.format(java.util.Locale.ROOT, "{\"schedule\":{\"id\":%d,\"start_h\":%d,\"start_m\":%d,"
                + "\"start_w\":%d,\"start_s\":%d,\"end_h\":%d,\"end_m\":%d,\"end_w\":%d,\"end_s\":%d,\"repeat\":%d,"
                + "\"enable\":%d,\"settime\":%d}}", s.scheduleId, s.startHour, s.startMinute, s.startWeek, s.startSecond,
                s.endHour, s.endMinute, s.endWeek, s.endSecond, s.repeat, s.enable, s.setTime));
    }

    /** ids: schedule ids separated by commas. */
    void deleteSchedules(String serial, String ids) {
        // ids go in as written: "3,7" gives {"delschedule":[3,7]}.
        sendPayload(devices.get(serial), "{\"delschedule\":[" + ids + "]}");
    }

    void requestTimer(String serial) {
        sendCommand(devices.get(serial), 5);
    }

    /** Starts a countdown of seconds (0 cancels it); at its end the device turns on (action 1) or off (0). */
    void setTimer(String serial, int seconds, int action) {
        // For example, 600 seconds with action 1 turns the device on in ten minutes.
        sendPayload(devices.get(serial), "{\"timer\":" + seconds + ",\"action\":" + action + "}");
    }

    /**
     * Every report of a device (MessageHandler, after applySwitchPayload for "switch"): keeps the keys
     * above in its DeviceInfo and tells this screen and the one in front (MessageService.appHandler,
     * which passes them on): 1007 (obj serial) for the state, 1001 / 1005 / 1010 (obj the report
     * {"devices":serial,"payload":...}) for "swversion" / "schedule" / "threshold", 1013 (obj serial) for "reset".
     */
    void applyDevicePayload(String serial, JSONObject p) {
        DeviceInfo info = devices.get(serial);
        // A missing rgb array leaves the colour alone; missing items in the array read as 0.
        org.json.JSONArray rgb = p.optJSONArray("rgb");
        if (rgb != null) {
            info.setRed(rgb.optInt(0));
            info.setGreen(rgb.optInt(1));
            info.setBlue(rgb.optInt(2));
        }
        info.setBri(p.optLong("bri", info.getBri()));
        info.setMode(p.optLong("mode", info.getMode()));
        info.setBrightness(p.optInt("brightness", info.getBrightness()));
        info.setRatio(p.optInt("ratio", info.getRatio()));
        info.setLevel(p.optInt("level", info.getLevel()));
        // Any tx315 report marks the device as an RF outlet.
        if (p.has("tx315")) {
            info.setRfOutlet(1);
            info.setRfOutletState(p.optInt("tx315"));
        }
        info.remaining = p.optInt("timer", info.remaining);
        info.timerAction = p.optInt("action", info.timerAction);
        if (p.has("hidden")) {
            // hidden 0 means visible; any other value hides it.
            info.visible = p.optInt("hidden") == 0;
        }
        info.swVersion = p.optString("swversion", info.swVersion);
        // The payload is appended as JSON text, which rebuilds the report in the shape the screens
        // read.
        String report = "{\"devices\":\"" + serial + "\",\"payload\":" + p + "}";
        // When the report had switch, applySwitchPayload has already posted 1007 here, so only
        // other screens are told again.
        tell(1007, serial, !p.has("switch"));
        if (p.has("swversion")) {
            tell(1001, report, true);
        }
        if (p.has("schedule")) {
            tell(1005, report, true);
        }
        if (p.has("reset")) {
            tell(1013, serial, true);
        }
        if (p.has("threshold")) {
            tell(1010, report, true);
        }
    }

    /** Posts to the screen in front when that is another one, and to this one when here is true. */
    void tell(int what, Object obj, boolean here) {
        if (here) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
        Handler front = MessageService.appHandler;
        // front equal to serviceHandler means this screen is in front, and then the here flag
        // alone decides.
        if (front != null && front != serviceHandler) {
            front.obtainMessage(what, obj).sendToTarget();
        }
    }

    // ---------- Groups ----------

    /**
     * A group's members as stored (database) replaced by their entries in devices, which carry the
     * device's address and state, so commands to them go as to a single device; a member not in
     * devices stays as stored.
     */
    static java.util.LinkedList<DeviceInfo> liveMembers(java.util.Collection<DeviceInfo> stored) {
        java.util.LinkedList<DeviceInfo> list = new java.util.LinkedList<DeviceInfo>();
        for (DeviceInfo member : stored) {
            // Looked up by serial number, keeping the order of stored: two members with one of
            // them unknown give one live entry and one stored entry.
            DeviceInfo live = devices.get(member.getSerialNumber());
            list.add(live != null ? live : member);
        }
        return list;
    }
}
