/*
 * Runs the app inside Robolectric the way a phone would. boot empties the app's statics and
 * connections, starts CloudServer and an MQTT broker, fakes Wi-Fi and GPS, and opens the launcher
 * activity. Activities are kept as a stack of controllers. tick moves the main looper by the real
 * time that passed, then repeats until nothing is pending: it creates and starts requested
 * services, opens requested activities, and removes finished ones, resuming the one beneath. Views
 * are found by id entry name or text in the topmost window only (popup, then dialog, then
 * activity), and screen renders that window as indented lines. All state is static, so boot must
 * come before any other call.
 */
package com.quabelio.smartplugtr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cloud.CloudServer;

import com.quabelio.gcm.GcmListenerService;
import com.quabelio.gcm.GcmState;
import com.quabelio.smartplugtr.util.ActivityStack;
import com.quabelio.smartplugtr.util.AppState;
import com.veldavik.aclibrary.MessageService;
import com.veldavik.aclibrary.MqttHandler;
import com.veldavik.aclibrary.PacketManager;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone: plays Android's part around the app under Robolectric. It starts the stand-ins and the
 * broker, opens the launcher activity, starts what the app asks for, moves the clock with real time,
 * plays a script of taps (system property phone.script) and prints the screen after each line, with the
 * app's posted notifications as the status bar shows them.
 * Tests use the same methods to drive the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /**
     * wifi(true) reports this network as connected; SETUP_SSID is the second scan entry, an open
     * network.
     */
    public static final String SSID = "home";
    public static final String BSSID = "a4:5e:60:11:22:33";
    public static final String SETUP_SSID = "ESP_SETUP";

    /**
     * Bottom to top; the last entry is the foreground activity, and only activities opened through
     * open are tracked.
     */
    static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Keyed by class name, so a second start of a running service reuses its controller and only
     * delivers another startCommand.
     */
    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The wall-clock time of the previous tick; the next tick moves the main looper by the gap
     * since then.
     */
    static long lastTick;
    /** The application the screens and services above belong to (a test has its own). */
    static Application owner;
    /**
     * Number of toasts already printed, so screen reports each toast only once.
     */
    static int toastsSeen;
    /** Intents for other apps (mail, store, browser): this phone has none of them, so they are only listed. */
    static final List<Intent> outside = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // With no phone.script property only the first screen is printed; otherwise blank and #
        // lines are skipped, a failing line prints "!" and its message without stopping the
        // script, and the screen follows every line.
        boot();
        print();
        String script = System.getProperty("phone.script");
        if (script == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                exec(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            print();
        }
    }

    /** Starts the stand-ins and the broker, sets up Wi-Fi and opens the launcher activity. */
    public static void boot() {
        // Ending the process first makes a second boot in the same test behave as a cold start.
        endProcess();
        toastsSeen = 0;
        outside.clear();
        CloudServer.start();
        startBroker();
        wifi(true);
        locate(52.5200, 13.4050);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Set before open, so the first tick does not count the time since an earlier boot.
        lastTick = System.currentTimeMillis();
        open(launch);
        settle();
    }

    /** The app's process ends: its screens and services go, and what it held in memory with them. */
    static void endProcess() {
        // Controllers left by an earlier test belong to another Application and are only dropped;
        // only those of the current one are destroyed.
        boolean same = owner == RuntimeEnvironment.getApplication();
        // Top down, the order in which Android tears screens down.
        for (int i = stack.size() - 1; same && i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) {
                stack.get(i).pause().stop().destroy();
            }
        }
        stack.clear();
        for (ServiceController<? extends Service> sc : services.values()) {
            if (same) {
                sc.destroy();
            }
        }
        services.clear();
        owner = RuntimeEnvironment.getApplication();
        // Closes the app's socket, LAN links and MQTT session, then empties every static the app
        // keeps, so nothing from the previous login survives into the next.
        if (MessageService.socket != null) {
            MessageService.socket.close();
            MessageService.socket = null;
        }
        PacketManager.getInstance().disconnectAll();
        MqttHandler.getInstance().disconnect();
        BaseActivity.database = null;
        BaseActivity.userInfo = null;
        BaseActivity.devices.clear();
        BaseActivity.hiddenDevices.clear();
        BaseActivity.groupMap.clear();
        BaseActivity.uuidToAddress.clear();
        BaseActivity.subscribedDevices.clear();
        BaseActivity.connections.clear();
        BaseActivity.deviceListener = null;
        ActivityStack.finishAll();
        MessageService.appHandler = null;
        MessageService.credentials = null;
        MessageService.topics = null;
        MessageService.closing = false;
        AppState.hasNewMessage = false;
        GcmState.appIdRegistered = GcmState.tokenRefreshNeeded = false;
        AppState.needRefresh = false;
        AppState.deviceType = AppState.secondDeviceType = AppState.thirdDeviceType = null;
        AppState.fourthDeviceType = AppState.fifthDeviceType = null;
    }

    /** Starts a broker unless one listens already; the one it starts stops when this run ends. */
    static void startBroker() {
        // 1883 is the standard MQTT port; a broker already listening there is reused.
        if (listening(1883)) {
            return;
        }
        try {
            // Starts mosquitto from the PATH with its output discarded, and the shutdown hook
            // kills it when the JVM exits.
            Process broker = new ProcessBuilder("mosquitto").redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
            // Polls at most 50 × 100 ms = 5 s for the port; a start failure is only printed, so
            // tests that need MQTT fail later.
            for (int i = 0; i < 50 && !listening(1883); i++) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            System.out.println("! broker: " + e);
        }
    }

    static boolean listening(int port) {
        // Any connection failure counts as not listening.
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Wi-Fi on (connected to SSID with a scan list holding it and a device's set-up network) or off. */
    public static void wifi(boolean on) {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // A null active network means no connectivity at all; otherwise a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        wm.setWifiEnabled(on);
        // When off, the connection info stays empty, with no SSID or BSSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (on) {
            shadowOf(info).setSSID(SSID);
            shadowOf(info).setBSSID(BSSID);
        }
        shadowOf(wm).setConnectionInfo(info);
        List<ScanResult> scan = new ArrayList<>();
        if (on) {
            // 2437 and 2412 MHz are 2.4 GHz channels 6 and 1; the home network has the stronger
            // signal, -50 against -60 dBm.
            scan.add(ShadowScanResult.newInstance(SSID, BSSID, "[WPA2-PSK-CCMP][ESS]", 2437, -50));
            scan.add(ShadowScanResult.newInstance(SETUP_SSID, "a4:5e:60:00:00:01", "[ESS]", 2412, -60));
        }
        shadowOf(wm).setScanResults(scan);
        // The broadcast lets the app's connectivity receivers react as they would to a real
        // network change.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The phone's position: GPS on, with this last known location. */
    public static void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Stamped with the current time, and the GPS provider is enabled, so the app can read it
        // as a last known fix.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    public static void open(Intent intent) {
        Activity top = top();
        if (top != null) {
            // The covered activity is paused and stopped but kept, as when a new screen opens over
            // it.
            controller(top).pause().stop();
        }
        // The intent must name a component; classOf dereferences it.
        Class<? extends Activity> cls = classOf(intent.getComponent());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        // setup runs create, start, postCreate, resume and visible in one call.
        c.setup();
    }

    @SuppressWarnings("unchecked")
    static <T> Class<T> classOf(ComponentName name) {
        try {
            return (Class<T>) Class.forName(name.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity top() {
        // Null before boot or once every activity has been removed; root() then fails.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    static ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            // Matched by identity; null when the activity was not opened through open.
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    /** Moves the app's clock by the real time that passed and does what the app asked Android for. */
    public static void tick() {
        long now = System.currentTimeMillis();
        // At least 1 ms, so every tick moves the clock; idleFor runs every message due in that
        // span, delayed ones included, so ticks 50 ms apart advance the app by 50 ms each.
        long elapsed = Math.max(1, now - lastTick);
        lastTick = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        Application app = RuntimeEnvironment.getApplication();
        boolean busy = true;
        // Repeats until a whole pass finds nothing, since starting a service can open an activity
        // and a new activity can start a service.
        while (busy) {
            busy = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                String name = service.getComponent().getClassName();
                ServiceController<? extends Service> sc = services.get(name);
                if (sc == null) {
                    // The first start creates the service; the startId passed is the number of
                    // services known so far.
                    sc = Robolectric.buildService(classOf(service.getComponent()), service).create();
                    services.put(name, sc);
                }
                sc.withIntent(service).startCommand(0, services.size());
                busy = true;
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents without a component are meant for other apps; they are recorded in
                // outside rather than opened.
                if (started.getComponent() == null) {
                    outside.add(started);
                    System.out.println("[intent to another app] " + started.getAction() + " " + started.getDataString());
                    continue;
                }
                open(started);
                busy = true;
            }
            // Scans from the top, so a removal does not shift the indexes still to be visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    // Only the top activity was resumed, so only it needs pause and stop before
                    // destroy; its dialogs are closed with it.
                    if (!c.get().isDestroyed()) {
                        if (wasTop) {
                            c.pause().stop();
                        }
                        c.destroy();
                        closeDialogs(c.get());
                    }
                    stack.remove(i);
                    if (wasTop && !stack.isEmpty()) {
                        // The newly exposed activity goes through restart, start, resume and
                        // visible, as when the user returns to it.
                        stack.get(stack.size() - 1).restart().start().resume().visible();
                    }
                    busy = true;
                }
            }
            // Runs what the lifecycle calls posted before the next pass checks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Android removes a destroyed activity's windows: the dialogs it still shows go with it. */
    static void closeDialogs(Activity a) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // Unwraps ContextWrapper layers until the activity itself is reached, so dialogs built
            // on a themed wrapper of it also match.
            while (c instanceof android.content.ContextWrapper && c != a) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (c == a && d.isShowing()) {
                d.dismiss();
            }
        }
    }

    /** Lets real time pass, the app's clock and threads with it. */
    public static void waitSeconds(double seconds) {
        // The do-loop always sleeps and ticks at least once, even for zero seconds.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            sleep(50);
            tick();
        } while (System.currentTimeMillis() < end);
    }

    static void settle() {
        // 0.6 s of real time, enough for the screen to follow a step.
        waitSeconds(0.6);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    /** Waits up to the given seconds until a view with that id name or text shows. */
    public static boolean waitFor(String name, double seconds) {
        // Polls every 0.1 s, and once more after the deadline; name is an id entry name or a
        // view's exact text.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            if (!find(name).isEmpty()) {
                return true;
            }
            waitSeconds(0.1);
        }
        return !find(name).isEmpty();
    }

    /** Waits up to the given seconds until that activity is on top. */
    public static boolean waitForScreen(Class<? extends Activity> cls, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!cls.isInstance(top()) && System.currentTimeMillis() < end) {
            waitSeconds(0.1);
        }
        return cls.isInstance(top());
    }

    public static void exec(String line) {
        // Words are split on whitespace; the first one is the command.
        List<String> a = Arrays.asList(line.split("\\s+"));
        switch (a.get(0)) {
            case "tap":
                tap(a.get(1), a.size() > 2 ? Integer.parseInt(a.get(2)) : 1);
                break;
            case "type":
                // Everything after the view name is typed, spaces included: "type login_psw my
                // pass" types "my pass".
                type(a.get(1), line.substring(line.indexOf(a.get(1)) + a.get(1).length()).trim());
                break;
            case "ime":
                ((TextView) view(a.get(1), 1)).onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            case "touch":
                // The same start and end point gives a tap at those fractions.
                touch(view(a.get(1), 1), f(a.get(2)), f(a.get(3)), f(a.get(2)), f(a.get(3)));
                break;
            case "drag":
                touch(view(a.get(1), 1), f(a.get(2)), f(a.get(3)), f(a.get(4)), f(a.get(5)));
                // The pull may leave the layout refreshing; refreshed then calls its listener.
                refreshed(view(a.get(1), 1));
                break;
            case "item":
                item(a.get(1), Integer.parseInt(a.get(2)));
                break;
            case "back":
                back();
                break;
            case "log":
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(a.get(1))) {
                    System.out.println("[log] " + item.tag + ": " + item.msg);
                }
                // log and wait return before the closing settle.
                return;
            case "wifi":
                wifi(a.get(1).equals("on"));
                break;
            case "push":
                Context app = RuntimeEnvironment.getApplication();
                app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmListenerService.class)
                        .putExtra("from", "/topics/global").putExtra("message", line.substring(4).trim()));
                break;
            case "open":
                // The class name must be fully qualified.
                open(new Intent().setClassName(RuntimeEnvironment.getApplication(), a.get(1)));
                break;
            case "wait":
                waitSeconds(Double.parseDouble(a.get(1)));
                return;
            case "shot":
                shot(a.get(1));
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + a.get(0));
        }
        settle();
    }

    static float f(String s) {
        return Float.parseFloat(s);
    }

    public static void tap(String name, int n) {
        View v = view(name, n);
        // Views with a listener, and non-clickable views outside a list, get performClick, with a
        // centre touch if nothing handled it; list rows go through performItemClick so the
        // AdapterView's item listener runs; anything else gets a centre touch.
        if (v.hasOnClickListeners() || !v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            if (!v.performClick()) {
                touch(v, 0.5f, 0.5f, 0.5f, 0.5f);
            }
        } else if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            touch(v, 0.5f, 0.5f, 0.5f, 0.5f);
        }
    }

    public static void type(String name, String text) {
        EditText e = (EditText) view(name, 1);
        // Focus first, so focus listeners run before the text changes, as when typing into the
        // field.
        e.requestFocus();
        e.setText(text);
    }

    public static void item(String name, int row) {
        AdapterView<?> list = (AdapterView<?>) view(name, 1);
        // row is an adapter position, while getChildAt needs an index among the laid-out children,
        // hence the first visible position is subtracted; a row off screen gives a null child.
        View child = list.getChildAt(row - list.getFirstVisiblePosition());
        list.performItemClick(child, row, list.getItemIdAtPosition(row));
    }

    /** A finger down at (x1,y1) and up at (x2,y2), as fractions of the view's size. */
    public static void touch(View v, float x1, float y1, float x2, float y2) {
        // Drawing first makes layout current, so the location and size read below are real.
        draw();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        // Example: a 400 × 200 view at (0, 100) with drag 0.5 0.2 0.5 0.9 gives down at (200, 140)
        // and up at (200, 280), with five moves 28 px apart, 20 ms apart.
        float ax = at[0] + x1 * v.getWidth(), ay = at[1] + y1 * v.getHeight();
        float bx = at[0] + x2 * v.getWidth(), by = at[1] + y2 * v.getHeight();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    ax + (bx - ax) * i / 5, ay + (by - ay) * i / 5, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, bx, by, 0));
        // Runs what the touch posted, such as click callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull that left a SwipeRefreshLayout refreshing ends its release animation, which tells the listener. */
    static void refreshed(View v) {
        while (v != null && !(v instanceof SwipeRefreshLayout)) {
            // Stops when the parent is no longer a View, at the window root.
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v != null && ((SwipeRefreshLayout) v).isRefreshing()) {
            try {
                // Reads the private listener field by reflection and calls onRefresh; a different
                // field name in the support library surfaces as IllegalStateException.
                Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
                f.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) f.get(v)).onRefresh();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void back() {
        Dialog d = dialog();
        if (d != null) {
            // A showing dialog takes back first, as on a device.
            d.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
    }

    static Dialog dialog() {
        // Only the most recently created dialog is checked; if it is dismissed, an older one still
        // showing is not seen.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** The topmost window's root: a showing popup, else a showing dialog, else the top activity. */
    public static View root() {
        PopupWindow p = popup();
        if (p != null) {
            return p.getContentView().getRootView();
        }
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        // Without any activity on the stack this throws.
        return top().getWindow().getDecorView();
    }

    public static View view(String name, int n) {
        List<View> found = find(name);
        // n is 1-based: n = 2 takes the second match.
        if (found.size() < n) {
            throw new IllegalArgumentException("no view " + name + (n > 1 ? " #" + n : ""));
        }
        return found.get(n - 1);
    }

    public static List<View> find(String name) {
        List<View> out = new ArrayList<>();
        collect(root(), name, out);
        return out;
    }

    static void collect(View v, String name, List<View> out) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!v.isShown()) {
            return;
        }
        // Matches on the id entry name or the whole text, exactly and case-sensitively.
        if (name.equals(idName(v)) || v instanceof TextView && name.equals(String.valueOf(((TextView) v).getText()))) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), name, out);
            }
        }
    }

    static String idName(View v) {
        // App resource ids start at 0x7f000000; smaller ids, such as framework or generated ones,
        // get no name.
        if (v.getId() == View.NO_ID || v.getId() < 0x7f000000) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String text(String name) {
        return String.valueOf(((TextView) view(name, 1)).getText());
    }

    /** The screen as text: activity, dialog, popup, new toasts and each visible view. */
    public static String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // One line per toast shown since the last call, each printing the latest toast's text.
        for (int i = toastsSeen; i < toasts.size(); i++) {
            sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsSeen = toasts.size();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every posted notification is listed on each call, not only new ones.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            sb.append("[notification] ").append(shadowOf(n).getContentTitle()).append(": ").append(shadowOf(n).getContentText()).append('\n');
        }
        if (a != null) {
            dump(a.getWindow().getDecorView(), 0, sb);
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("[dialog]\n");
            dump(d.getWindow().getDecorView(), 1, sb);
        }
        PopupWindow p = popup();
        if (p != null) {
            sb.append("[popup]\n");
            dump(p.getContentView(), 1, sb);
        }
        return sb.toString();
    }

    public static void print() {
        System.out.print(screen());
        System.out.flush();
    }

    static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String line = null;
        // A text view with text prints id: "text"; an empty one prints only its id, if it has one.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line = (id == null ? "" : id + ": ") + "\"" + ((TextView) v).getText() + "\"";
        } else if (id != null) {
            line = id;
        }
        String art = art(v instanceof ImageView ? ((ImageView) v).getDrawable() : null);
        // Backgrounds are named only for views with an id, and selector backgrounds are skipped.
        if (art == null && id != null && !(v.getBackground() instanceof StateListDrawable)) {
            art = art(v.getBackground());
        }
        if (art != null) {
            line = (line == null ? "" : line + " ") + "(" + art + ")";
        }
        if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
            line = (line == null ? "" : line + " ") + "[" + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax() + "]";
        }
        if (v instanceof Checkable) {
            line = (line == null ? "" : line + " ") + (((Checkable) v).isChecked() ? "[x]" : "[ ]");
        }
        if (line != null) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children of an AdapterView are indented one more step, so rows appear nested
                // under their list.
                dump(g.getChildAt(i), depth + (v instanceof AdapterView ? 1 : 0), sb);
            }
        }
    }

    /** Draws the topmost window, as the display does every frame. */
    static Bitmap draw() {
        View root = root();
        // At least 1 × 1, since createBitmap rejects a zero width or height before layout.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        return b;
    }

    /** The resource name of a drawable loaded from the app's resources, else null. */
    static String art(Drawable d) {
        // Robolectric records the resource id a drawable was loaded from; a null drawable or an id
        // outside the app's range gives null.
        int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        if (res < 0x7f000000) {
            return null;
        }
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res);
    }

    public static void shot(String file) {
        Bitmap b = draw();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the file.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
