/*
 * Drives the main screen end to end through Phone's static helpers. Each test registers a fresh
 * account with CloudServer and types its credentials into the login screen. It then picks a
 * category at the guide and checks row titles, state icons and what each server-side Device
 * received. Between checks it polls with waitSeconds, so the app's clock, handlers and background
 * threads keep moving. The static BaseActivity maps are read directly to see the app's own view of
 * each device, such as whether it holds a LAN address. Each login starts from a fresh process,
 * because boot first empties every app static.
 */
package com.quabelio.smartplugtr;

import static com.quabelio.smartplugtr.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cloud.CloudServer;
import cloud.Device;
import cloud.Devices;

import com.quabelio.adapter.DeviceAdapter;
import com.quabelio.entities.DeviceInfo;
import com.quabelio.gcm.GcmInstanceIDListenerService;
import com.quabelio.gcm.GcmListenerService;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.smartplugtr.util.PrefsHelper;

import digimagus.quabelio.acplug.R;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The main screen (device list, switching, remove, hide), the More tab and push messages, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
    /**
     * These must equal the devices' names exactly, because row(), state() and titles() compare
     * visible text and device(a, name) looks up the server-side Device by the same strings.
     */
    static final String PLUG1 = "Desk lamp plug", PLUG2 = "Heater plug", LIGHT = "Living room light";

    /**
     * Resolves a string resource through the running application, so assertions compare against
     * the exact text the screens show.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A new account (two plugs and a light) logged in through the screens, at the Guide. */
    static CloudServer.Account login() {
        return login(account());
    }

    static CloudServer.Account account() {
        // The nanoTime suffix makes each email unique, so every test registers its own account and
        // never sees another test's devices, hidden rows or changed password.
        String email = "main" + System.nanoTime() + "@example.com";
        // The password here must stay equal to the one login(a) types; the email is passed again
        // as the third argument.
        return CloudServer.register(email, "secret1", email);
    }

    static CloudServer.Account login(CloudServer.Account a) {
        // Types the fixed password, not a.password, so an account whose password was changed must
        // be logged in through login(email, password).
        login(a.email, "secret1");
        return a;
    }

    static void login(String email, String password) {
        // boot ends any earlier process first, so this always starts from the launcher with empty
        // app state; the first wait covers the way to the login form, the second the login round
        // trip until the guide's plug_list entry shows.
        boot();
        assertTrue(waitFor("login", 5));
        type("login_email", email);
        type("login_psw", password);
        go("login");
        assertTrue(waitFor("plug_list", 10));
    }

    /** Picks the category at the Guide and waits until the list shows (and its loading dialog is gone). */
    static void open(String category) {
        go(category);
        // find searches only the topmost window, and a showing dialog counts as that window, so
        // device_list is not found until the loading dialog is gone.
        assertTrue(waitFor("device_list", 12));
    }

    /** A tap and the time the screen takes to follow it. */
    static void go(String name) {
        // n = 1 takes the first shown view whose id entry name or text equals name, in view-tree
        // order.
        tap(name, 1);
        settle();
    }

    /** A pull to refresh on the list. */
    static void drag(String name) {
        // The fractions put the finger down at the middle, 20% from the top, and release it at
        // 90%, a downward pull of 70% of the view's height; exec's drag case then runs refreshed,
        // so the refresh listener fires.
        exec("drag " + name + " 0.5 0.2 0.5 0.9");
    }

    static Device device(CloudServer.Account a, String name) {
        // Matches on the display name; returns null when no device has it, so a misspelled name
        // surfaces as a NullPointerException at the caller.
        for (Device d : a.devices) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    /** The list row showing that title. */
    static View row(String title) {
        // Climbs from the first shown view with that text up to the direct child of the
        // AdapterView, the row in which findViewById can reach the row's buttons and icon; the
        // text must be inside a list, or the climb runs past the root.
        View v = view(title, 1);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The state icon of the row: icon_plugon/icon_operating (on), icon_plugoff, icon_plugoffline. */
    static String state(String title) {
        // art turns the drawable into its resource entry name, so rows are compared by icon name
        // rather than by pixels; a drawable not loaded from a resource yields null and never
        // matches.
        return art(((ImageView) row(title).findViewById(R.id.device_state)).getDrawable());
    }

    static boolean waitState(String title, String icon, double seconds) {
        // Polls every 0.2 s while the clock advances and stops early if the row disappears; the
        // return repeats both checks, so a timeout gives false instead of throwing.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!find(title).isEmpty() && !icon.equals(state(title)) && System.currentTimeMillis() < end) {
            waitSeconds(0.2);
        }
        return !find(title).isEmpty() && icon.equals(state(title));
    }

    static List<String> titles() {
        List<String> out = new ArrayList<>();
        // Collects every shown view whose id is "title", top to bottom in tree order; rows not
        // laid out on screen are not counted.
        for (View v : find("title")) {
            out.add(String.valueOf(((TextView) v).getText()));
        }
        return out;
    }

    static void tapIn(String title, int id) {
        // performClick calls the child's listener directly without touch dispatch; settle then
        // lets any dialog or request it started come up.
        row(title).findViewById(id).performClick();
        settle();
    }

    static boolean waitLan(Device d, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // Done once the app's DeviceInfo for this serial carries the address the device answers at
        // (d.host), i.e. LAN discovery has reached it; a serial missing from BaseActivity.devices
        // throws here instead.
        while (!d.host.equals(BaseActivity.devices.get(d.serial).getIp()) && System.currentTimeMillis() < end) {
            waitSeconds(0.2);
        }
        return d.host.equals(BaseActivity.devices.get(d.serial).getIp());
    }

    // ---------- jobs ----------

    @Test
    public void guideCategoryShowsOnlyItsDevices() {
        login();
        open("plug_list");
        // The plug category shows exactly the two plugs and not the light.
        assertEquals(2, titles().size());
        assertTrue(titles().contains(PLUG1) && titles().contains(PLUG2));
        go("back_guide");
        assertTrue(waitFor("light_list", 5));
        open("light_list");
        // The light category shows only the light, so plug rows must not carry over from the
        // previous list.
        assertEquals(List.of(LIGHT), titles());
        // a new list reaches the list view at once, not 400 ms later
        ListView list = (ListView) view("device_list", 1);
        ((DeviceAdapter) list.getAdapter()).setItems(new ArrayList<>());
        assertEquals(0, list.getCount());
    }

    @Test
    public void listShowsStateAndRefreshFindsPlugsOnTheLan() {
        CloudServer.Account a = login();
        Device plug = device(a, PLUG1);
        // With discovery off, the plug's on state can arrive only through the cloud, so the row
        // shows on while the app still holds no address for it.
        plug.discoverable = false;
        plug.setSwitch(true);
        open("plug_list");
        assertTrue(waitState(PLUG1, "icon_operating", 5));
        assertEquals("icon_plugoff", state(PLUG2));
        assertNull(BaseActivity.devices.get(plug.serial).getIp());

        // With discovery back on, a pull must start a new LAN search (Devices.searches grows) and
        // learn the plug's address within 3 s.
        plug.discoverable = true;
        int searches = Devices.searches;
        drag("refreshLayout");
        assertTrue(waitLan(plug, 3));
        assertTrue(Devices.searches > searches);
        // A switch made at the device after discovery must reach the row within 3 s, and the
        // refresh must not have duplicated any row.
        plug.setSwitch(false);
        assertTrue(waitState(PLUG1, "icon_plugoff", 3));
        assertEquals(2, titles().size());

        // With Wi-Fi off, the CONNECTIVITY_ACTION broadcast must bring up exactly one no_network
        // view, and a pull must then show the connect-to-network message instead of searching.
        wifi(false);
        settle();
        assertEquals(1, find("no_network").size());
        drag("refreshLayout");
        assertTrue(screen().contains(str(R.string.connect_to_network)));
    }

    @Test
    public void switchPlugOverLanThenMqttThenOffline() {
        CloudServer.Account a = login();
        Device lan = device(a, PLUG1), cloud = device(a, PLUG2);
        cloud.discoverable = false;
        open("plug_list");
        drag("refreshLayout");
        // Only PLUG1 gets an address, so the two taps below take the two paths: PLUG1 over the LAN
        // and PLUG2 without an address.
        assertTrue(waitLan(lan, 3));

        tapIn(PLUG1, R.id.right);
        assertTrue(waitState(PLUG1, "icon_operating", 5));
        assertTrue(lan.isOn());
        // The LAN command names the device by its serial under "devices".
        assertTrue(lan.received.contains("{\"devices\":\"" + lan.serial + "\",\"payload\":{\"switch\":1}}"));

        assertNull(BaseActivity.devices.get(cloud.serial).getIp());
        tapIn(PLUG2, R.id.right);
        assertTrue(waitState(PLUG2, "icon_operating", 5));
        assertTrue(cloud.isOn());
        // Without an address the same body is sent with the uuid instead of the serial, and the
        // cloud device receives it.
        assertTrue(cloud.received.contains("{\"devices\":\"" + cloud.uuid + "\",\"payload\":{\"switch\":1}}"));

        // Once the plug is marked offline its row shows the offline icon, and a tap must only show
        // device_not_online; the unchanged received count proves nothing was sent, and finally
        // restores the plug even when an assertion fails.
        Devices.setOnline(lan.serial, false);
        try {
            assertTrue(waitState(PLUG1, "icon_plugoffline", 5));
            int before = lan.received.size();
            tapIn(PLUG1, R.id.right);
            assertTrue(screen().contains(str(R.string.device_not_online)));
            assertEquals(before, lan.received.size());
        } finally {
            Devices.setOnline(lan.serial, true);
        }
    }

    @Test
    public void plugSwitchedAtTheDeviceShowsInTheList() {
        CloudServer.Account a = login();
        open("plug_list");
        // The second lets the list finish loading before the device switches itself, so the icon
        // change must come from a later report rather than from the first load.
        waitSeconds(1);
        Devices.setSwitch(device(a, PLUG2).serial, true);
        assertTrue(waitState(PLUG2, "icon_operating", 5));
        Devices.setSwitch(device(a, PLUG2).serial, false);
        assertTrue(waitState(PLUG2, "icon_plugoff", 5));
    }

    @Test
    public void removeDeviceFromItsRow() {
        CloudServer.Account a = login();
        open("plug_list");
        // The row's delete button asks for confirmation; afterwards the device must be gone from
        // both the list and the local database, while the other plug stays in both.
        tapIn(PLUG1, R.id.delete);
        go("confirm_btn");
        waitSeconds(1);
        assertEquals(List.of(PLUG2), titles());
        assertFalse(BaseActivity.database.getDevices().containsKey(device(a, PLUG1).serial));
        assertTrue(BaseActivity.database.getDevices().containsKey(device(a, PLUG2).serial));
    }

    @Test
    public void hideDevicesAndSelectAll() {
        login();
        open("plug_list");
        go("tab_more");
        go("add_hide_device");
        // In the hide screen, tapping a device's name marks it; done saves the choice, and the
        // device tab then lists only what is left.
        go(PLUG1);
        go("done");
        go("tab_device");
        waitSeconds(0.5);
        assertEquals(List.of(PLUG2), titles());

        go("tab_more");
        go("add_hide_device");
        // select_all marks every row and relabels itself unselect_all; hiding them all must leave
        // the list empty.
        go("select_all");
        assertEquals(str(R.string.unselect_all), text("select_all"));
        go("done");
        go("tab_device");
        waitSeconds(0.5);
        assertTrue(titles().isEmpty());
    }

    @Test
    public void moreTabPagesPrivacyIntentsBadgeAndLogout() throws Exception {
        CloudServer.Account a = login();
        open("plug_list");
        go("tab_more");
        go("terms");
        // Terms and the setup guide open as their own activities, and each back returns to
        // MainActivity through tick's handling of finished activities.
        assertTrue(top() instanceof TermsActivity);
        go("back");
        go("setup_guide");
        assertTrue(top() instanceof TutorialActivity);
        go("back");
        assertTrue(top() instanceof MainActivity);

        // With privacy on at every device, the switch must show checked once the page has loaded;
        // tapping it must turn privacy off at every device within 2 s.
        for (Device d : a.devices) {
            d.params.put("privacy", true);
        }
        go("privacy");
        waitSeconds(1);
        assertTrue(((Checkable) view("privacy", 1)).isChecked());
        go("privacy");
        waitSeconds(2);
        for (Device d : a.devices) {
            assertFalse(d.params.optBoolean("privacy"));
        }
        go("back");

        // outside gathers intents that have no component, in tap order: first the mail intent,
        // then the store link.
        outside.clear();
        go("reportproblem");
        go("ratethisapp");
        assertEquals(Intent.ACTION_SENDTO, outside.get(0).getAction());
        assertEquals("mailto:feedback@example.com", outside.get(0).getDataString());
        assertEquals("market://details?id=digimagus.quabelio.acplug", outside.get(1).getDataString());

        assertTrue(find("newmsg").isEmpty());
        // The badge appears only after the main screen resumes, hence the trip to terms and back
        // after setting the flag.
        AppState.hasNewMessage = true;
        go("terms");
        go("back");
        assertEquals(1, find("newmsg").size());

        go("logout");
        go("confirm_btn");
        assertTrue(top() instanceof LoginActivity);
        // The default true means an absent key would fail too, so Is_Login must have been written
        // as false; the fresh boot must then stay at login for 6 s instead of signing in again.
        assertFalse(PrefsHelper.getBoolean(top(), "Is_Login", true));
        boot();
        waitSeconds(6);
        assertTrue(top() instanceof LoginActivity);
    }

    @Test
    public void logoutLeavesTheNextAccountOnlyItsOwnDevices() {
        login();
        open("plug_list");
        go("tab_more");
        go("logout");
        go("confirm_btn");
        // A second account logs in on the same process; its list must show only its own two plugs.
        type("login_email", account().email);
        type("login_psw", "secret1");
        go("login");
        assertTrue(waitFor("plug_list", 10));
        open("plug_list");
        assertEquals(2, titles().size());
        go("tab_more");
        go("add_hide_device");
        // Three names in the hide screen are the new account's two plugs and light, none from the
        // first account; a cold boot must then sign the same account back in with the same two
        // plugs.
        assertEquals(3, find("name").size());
        boot();
        assertTrue(waitFor("plug_list", 15));
        open("plug_list");
        assertEquals(2, titles().size());
    }

    @Test
    public void loginTellsTheCloudThePushTokenAndAgainAfterARefresh() {
        CloudServer.Account a = login();
        open("plug_list");
        waitSeconds(0.5);
        // After login, the push token stored under GcmToken must equal the appId the server
        // recorded for the account.
        assertEquals(PrefsHelper.getString(top(), "GcmToken", ""), a.appId);
        CloudServer.requests.clear();
        // After a token refresh, the next return to the main screen must send the app id to the
        // server exactly once.
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().get().onTokenRefresh();
        go("tab_more");
        go("terms");
        go("back");
        waitSeconds(0.5);
        assertEquals(1, CloudServer.requests("/v1/mbappidset").size());
    }

    @Test
    public void changePassword() {
        CloudServer.Account a = login();
        open("plug_list");
        go("tab_more");
        go("modify_psw");
        // A wrong old password must bring up the error dialog, and only the correct one may change
        // the password on the server.
        type("modify_old_psw", "wrong99");
        type("modify_new_psw", "newpass1");
        go("modify");
        assertTrue(waitFor(str(R.string.wrong_username_or_password), 5));
        go("confirm_btn");
        type("modify_old_psw", "secret1");
        go("modify");
        assertTrue(waitFor(str(R.string.modify_success), 5));
        assertEquals("newpass1", a.password);
        go("confirm_btn");
        go("logout");
        go("confirm_btn");
        // The email field still holds the address after logout, so only the password is typed: the
        // old one must be refused and the new one accepted.
        type("login_psw", "secret1");
        go("login");
        assertTrue(waitFor(str(R.string.wrong_username_or_password), 5));
        go("confirm_btn");
        type("login_psw", "newpass1");
        go("login");
        assertTrue(waitFor("plug_list", 10));
    }

    @Test
    public void pushMessageNotifiesAndOpensMainWithBadge() {
        login();
        open("plug_list");
        Context app = RuntimeEnvironment.getApplication();
        // Delivers a push the way the platform would: a RECEIVE intent aimed at
        // GcmListenerService, which settle's ticks then create and start.
        app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmListenerService.class)
                .putExtra("from", "/topics/global").putExtra("message", "Heater plug is on"));
        settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Heater plug is on", shadowOf(shown.get(0)).getContentText());
        // The count is taken before sending, so the notification's intent must add a new
        // MainActivity on top rather than reuse the one shown.
        int screens = stack.size();
        try {
            shown.get(0).contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        settle();
        assertEquals(screens + 1, stack.size());
        assertTrue(top() instanceof MainActivity);
        go("tab_more");
        assertEquals(1, find("newmsg").size());
    }

    // ---------- rules ----------

    /** MessageHandler 108: a LAN report (devices = serial), a cloud report (topic, data.fromUuid), an unknown device, an unparsable one. */
    @Test
    public void reportParsing() {
        CloudServer.Account a = login();
        Device d1 = device(a, PLUG1), d2 = device(a, PLUG2);
        d1.silent = d2.silent = true;
        open("plug_list");
        waitSeconds(0.5);
        MainActivity main = (MainActivity) top();
        DeviceInfo i1 = BaseActivity.devices.get(d1.serial), i2 = BaseActivity.devices.get(d2.serial);

        // LAN form: devices holds the serial; switch 1 and power 12.5 must land in state and
        // power, mark the device online and light the on icon.
        report(main, "{\"devices\":\"" + d1.serial + "\",\"payload\":{\"switch\":1,\"power\":12.5}}");
        assertEquals(1, i1.state);
        assertEquals(12.5, i1.power, 0);
        assertTrue(i1.online);
        assertEquals("icon_operating", state(PLUG1));

        // Cloud form: the topic is the uuid plus "_bc", and data.fromUuid names the device, which
        // must be mapped back to its DeviceInfo.
        report(main, "{\"topic\":\"" + d2.uuid + "_bc\",\"data\":{\"fromUuid\":\"" + d2.uuid + "\",\"payload\":{\"switch\":1,\"power\":3}}}");
        assertEquals(1, i2.state);
        assertEquals("icon_operating", state(PLUG2));

        // An unknown serial or uuid must change no known device and add no entry to
        // BaseActivity.devices.
        report(main, "{\"devices\":\"NOSUCH\",\"payload\":{\"switch\":0}}");
        report(main, "{\"topic\":\"x_bc\",\"data\":{\"fromUuid\":\"x\",\"payload\":{\"switch\":0}}}");
        assertEquals(1, i1.state);
        assertEquals(1, i2.state);
        assertFalse(BaseActivity.devices.containsKey("NOSUCH"));

        // The address is set first, so the check that follows shows that a bare serial, which is
        // not JSON, sets that device offline and clears its address.
        i1.setIp("127.0.0.9");
        report(main, d1.serial);
        assertFalse(i1.online);
        assertNull(i1.getIp());
        assertEquals("icon_plugoffline", state(PLUG1));
        d1.silent = d2.silent = false;
    }

    static void report(MainActivity main, String text) {
        // Posts straight to the activity's handler with what 108 and the raw text as obj; settle
        // lets the main looper handle it and redraw the rows.
        main.serviceHandler.sendMessage(Message.obtain(main.serviceHandler, 108, text));
        settle();
    }

    /** switchDevice: a LAN frame A5 5A, len, 0x81, {"devices":serial,"payload":{"switch":..}}, checksum; without an address the same body with the uuid over MQTT. */
    @Test
    public void plugCommandFrameAndMqttForm() throws Exception {
        CloudServer.Account a = login();
        Device cloud = device(a, PLUG2);
        cloud.discoverable = false;
        open("plug_list");
        MainActivity main = (MainActivity) top();
        // Port 0 picks a free port, and binding to loopback with a backlog of 1 means
        // switchDevice's LAN path connects here.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            DeviceInfo info = new DeviceInfo();
            info.setSerialNumber("AC00TEST");
            info.setIp("127.0.0.1");
            info.setPort(server.getLocalPort());
            // State 0 means off, so the toggle must ask for switch 1.
            info.state = 0;
            main.switchDevice(info);
            settle();
            // Both accept and reads time out after 3 s, so a missing connection or short frame
            // fails the test instead of hanging it.
            server.setSoTimeout(3000);
            try (Socket s = server.accept()) {
                s.setSoTimeout(3000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                int len, cmd, sum;
                byte[] body;
                do {
                    // frame after frame (a heartbeat may come first) up to the set command
                    assertEquals(0xA5, in.readUnsignedByte());
                    assertEquals(0x5A, in.readUnsignedByte());
                    // The length comes low byte first: bytes 0x31 0x00 give 49.
                    len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                    cmd = in.readUnsignedByte();
                    // The body is len minus 4 bytes; the 45-byte JSON expected below therefore
                    // arrives with len 49.
                    body = new byte[len - 4];
                    in.readFully(body);
                    // The checksum is the low byte of the sum of both length bytes, the command
                    // byte and every body byte; for that frame, (0x31 + 0x00 + 0x81 + body sum) &
                    // 0xFF.
                    sum = (len & 0xFF) + (len >> 8) + cmd;
                    for (byte b : body) {
                        sum += b & 0xFF;
                    }
                    assertEquals(sum & 0xFF, in.readUnsignedByte());
                } while (cmd != 0x81);
                // Only the last frame read, the 0x81 one, is compared with the expected body.
                assertEquals("{\"devices\":\"AC00TEST\",\"payload\":{\"switch\":1}}", new String(body, StandardCharsets.UTF_8));
            }
        }

        DeviceInfo info = BaseActivity.devices.get(cloud.serial);
        // switchDevice toggles, so the wanted value is the opposite of the current state; with
        // discovery off the command must go by uuid, and get(before) throws if nothing arrived
        // within 5 s.
        int before = cloud.received.size(), want = info.state == 1 ? 0 : 1;
        main.switchDevice(info);
        long end = System.currentTimeMillis() + 5000;
        while (cloud.received.size() == before && System.currentTimeMillis() < end) {
            waitSeconds(0.1);
        }
        JSONObject sent = new JSONObject(cloud.received.get(before));
        assertEquals(cloud.uuid, sent.getString("devices"));
        assertEquals(want, sent.getJSONObject("payload").getInt("switch"));
    }

    /** The list shows the devices whose type is in any of the five AppState slots; empty slots match nothing. */
    @Test
    public void typeSlotFilter() {
        CloudServer.Account a = account();
        // Two extra devices of different types, so each slot's effect on the list can be seen.
        a.devices.add(Devices.add(null, Devices.CT_LIGHT, "Bedroom light"));
        a.devices.add(Devices.add(null, Devices.LEVEL_LAMP, "Hall dimmer"));
        login(a);
        open("holder_list");
        // The holder category lists the dimmer alone, so its slots hold the level-lamp type and
        // not the CT light.
        assertEquals(List.of("Hall dimmer"), titles());
        go("back_guide");
        // Null slots match nothing; with slots three and five set by hand, opening MainActivity
        // directly must list exactly those two devices.
        AppState.deviceType = AppState.secondDeviceType = AppState.fourthDeviceType = null;
        AppState.thirdDeviceType = Devices.CT_LIGHT;
        AppState.fifthDeviceType = Devices.LEVEL_LAMP;
        Phone.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(waitFor("device_list", 12));
        List<String> shown = titles();
        assertEquals(2, shown.size());
        assertTrue(shown.contains("Bedroom light") && shown.contains("Hall dimmer"));
    }
}
