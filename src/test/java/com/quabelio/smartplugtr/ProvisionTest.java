/*
 * Robolectric tests that drive the app's add-device flows through the `Phone` helpers (boot, exec,
 * type, waitFor, find, text, top, dialog), using `CloudServer` for accounts and recorded requests
 * and `SetupDevice` for the device being provisioned. Flows that need a logged-in user start from
 * `openAddDevice`; the others boot and open a screen directly or call screen and task code
 * themselves. `until` and `received` check results that arrive asynchronously. `fakeSetupDevice`
 * answers the set-up link in place of `SetupDevice`, so the test can check the bytes the app
 * sends. The `@After` hook restores set-up mode and Wi-Fi, which some tests change.
 */
package com.quabelio.smartplugtr;

import static com.quabelio.smartplugtr.Phone.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cloud.CloudServer;
import cloud.SetupDevice;

import com.quabelio.entities.DeviceInfo;

import digimagus.quabelio.acplug.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Adding a device (SmartConfig, set-up mode), claiming it to the account, unclaiming all. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProvisionTest {

    /**
     * Formats a string resource with the Robolectric application, so assertions compare against
     * the same text the screens show.
     */
    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Runs after every test: `setUpFrameAndAnswer` leaves set-up mode and
     * `setupModeAddsDeviceElseNoDeviceDialog` turns Wi-Fi off, so both are reset for the next
     * test.
     */
    @After
    public void waitingDevice() {
        SetupDevice.enterSetupMode();
        wifi(true);
    }

    /** A fresh account logged in on the main screen (plugs), then More, add new device. */
    static CloudServer.Account openAddDevice() {
        // `nanoTime` makes each registered email unique, so repeated runs never reuse an account.
        String email = "add" + System.nanoTime() + "@example.com";
        CloudServer.Account account = CloudServer.register(email, "secret1", email);
        boot();
        // Every test that boots waits 3.2 seconds before touching a screen.
        waitSeconds(3.2);
        type("login_email", email);
        exec("type login_psw secret1");
        exec("tap login");
        assertTrue(waitFor("Plugs", 10));
        exec("tap Plugs");
        assertTrue(waitFor("tab_more", 10));
        exec("tap tab_more");
        exec("tap add_new_device");
        assertTrue(waitFor("smart_config", 10));
        return account;
    }

    /** Lets time pass until the condition holds (at most the given seconds). */
    static boolean until(BooleanSupplier condition, double seconds) {
        // The deadline is computed once, so 2.5 seconds gives 2500 ms. The loop polls every 0.2 s.
        // The condition is checked again after the loop, so it still counts if it becomes true
        // right at the deadline; if it already holds, no time passes.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            waitSeconds(0.2);
        }
        return condition.getAsBoolean();
    }

    /** Whether the set-up device received this network (a SmartConfig datagram or a 0x81 body's payload). */
    static boolean received(String ssid, String password) throws Exception {
        for (String text : SetupDevice.received) {
            JSONObject j = new JSONObject(text);
            // A body with "payload" carries the network nested, as in the 0x81 body built in
            // `setUpFrameAndAnswer`; otherwise the ssid and password are top-level keys.
            // `optString` means a text missing either key is skipped without throwing.
            JSONObject network = j.has("payload") ? j.getJSONObject("payload") : j;
            if (ssid.equals(network.optString("ssid")) && password.equals(network.optString("password"))) {
                return true;
            }
        }
        return false;
    }

    /** The titles the main screen's device list shows. */
    static String deviceList() {
        // Switches to the device tab first, so the titles come from the main list. Each title ends
        // in a newline, so an empty list yields "".
        exec("tap tab_device");
        StringBuilder titles = new StringBuilder();
        for (View v : find("title")) {
            titles.append(((TextView) v).getText()).append('\n');
        }
        return titles.toString();
    }

    @Test
    public void smartConfigAddsDevice() throws Exception {
        CloudServer.Account account = openAddDevice();
        String serial = SetupDevice.enterSetupMode();
        exec("tap smart_config");
        assertEquals(Phone.SSID, text("ssid_name"));
        exec("tap connect_device");
        // Tapping connect with no password only shows a toast and sends nothing.
        assertEquals(str(R.string.password_empty), ShadowToast.getTextOfLatestToast());

        exec("type enter_password wrongpass");
        exec("tap connect_device");
        // A wrong password has up to 25 s to end in configuring_fail, and the device keeps the
        // serial it had in set-up mode.
        assertTrue(until(() -> text("content").endsWith(str(R.string.configuring_fail)), 25));
        assertEquals(serial, SetupDevice.serial);

        type("enter_password", SetupDevice.HOME_PASSWORD);
        exec("tap connect_device");
        // The online message shows the serial in lower case. The device must also have received
        // the network, and the account must hold the claimed device within 5 s.
        assertTrue(until(() -> text("content").endsWith(str(R.string.device_online, serial.toLowerCase())), 5));
        assertTrue(received(Phone.SSID, SetupDevice.HOME_PASSWORD));
        assertTrue(until(() -> account.device(serial) != null, 5));
        exec("tap complete");
        assertTrue(top() instanceof MainActivity);
        assertTrue(deviceList().contains(serial));
    }

    @Test
    public void setupModeAddsDeviceElseNoDeviceDialog() throws Exception {
        CloudServer.Account account = openAddDevice();
        String serial = SetupDevice.enterSetupMode();
        exec("tap setup_mode");
        assertTrue(waitFor(str(R.string.device_found, serial), 10));
        // Checks that the device's set-up network is listed once the device is found.
        assertFalse(find(Phone.SETUP_SSID).isEmpty());
        // Picks the first entry of wifi_list, which must be the phone's own network.
        exec("item wifi_list 0");
        assertEquals(Phone.SSID, text("network_ssid"));
        exec("type network_password " + SetupDevice.HOME_PASSWORD);
        exec("tap connect");
        assertTrue(waitFor(str(R.string.device_added, serial), 10));
        assertTrue(received(Phone.SSID, SetupDevice.HOME_PASSWORD));
        assertNotNull(account.device(serial));
        exec("tap confirm_btn");
        assertTrue(deviceList().contains(serial));

        // no device waits in set-up mode now: after 30 s a dialog names the phone's network, OK goes back
        exec("tap tab_more");
        exec("tap add_new_device");
        assertTrue(waitFor("setup_mode", 10));
        exec("tap setup_mode");
        // Waits 35 s, a margin over the 30 s search.
        assertTrue(until(() -> dialog() != null, 35));
        // The message names the network in double quotes.
        assertEquals(str(R.string.not_find_device, "\"" + Phone.SSID + "\""), text("message"));
        exec("tap confirm_btn");
        assertTrue(top() instanceof ChooseActivity);

        // Wi-Fi off: the dialog asks to turn it on
        assertTrue(waitFor("setup_mode", 10));
        exec("tap setup_mode");
        // Wi-Fi is turned off only after the search has started.
        wifi(false);
        assertTrue(until(() -> dialog() != null, 35));
        assertEquals(str(R.string.turn_on_wifi), text("message"));
        exec("tap confirm_btn");
        assertTrue(top() instanceof ChooseWiFiActivity);
    }

    @Test
    public void unclaimAllEmptiesAccountAndList() {
        CloudServer.Account account = openAddDevice();
        // This only proves something because a freshly registered account already holds devices.
        assertFalse(account.devices.isEmpty());
        exec("tap unclaim_all");
        // Waits until the unclaim_all view is enabled again, which is taken as the request having
        // finished.
        assertTrue(until(() -> view("unclaim_all", 1).isEnabled(), 10));
        assertTrue(account.devices.isEmpty());
        List<CloudServer.Request> unclaims = CloudServer.requests("/v1/unclaimall");
        // Checks the method of the most recent unclaim request; `get` throws if none was recorded.
        assertEquals("PUT", unclaims.get(unclaims.size() - 1).method);
        exec("back");
        assertTrue(top() instanceof MainActivity);
        assertEquals("", deviceList());
    }

    /** Plays the device in set-up mode at the set-up address for one link: reads one frame, answers 0x82 with result. */
    static Thread fakeSetupDevice(ServerSocket server, int result, List<byte[]> frames) {
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] head = new byte[5];
                in.readFully(head);
                // The length field is little-endian and, as asserted in `setUpFrameAndAnswer`,
                // equals body length + 4, so length - 4 + 1 reads the body plus the checksum byte.
                // For example, a 10-byte body gives length 14, rest 11 and a 16-byte frame.
                byte[] rest = new byte[(head[2] & 0xFF | (head[3] & 0xFF) << 8) - 4 + 1];
                in.readFully(rest);
                byte[] frame = new byte[head.length + rest.length];
                System.arraycopy(head, 0, frame, 0, 5);
                System.arraycopy(rest, 0, frame, 5, rest.length);
                frames.add(frame);
                OutputStream out = s.getOutputStream();
                // Reply frame: A5 5A, length 5 0, command 0x82, then the result and a checksum of
                // 5 + 0x82 + result truncated to a byte. For result 1 that is 136, 0x88.
                out.write(new byte[]{(byte) 0xA5, 0x5A, 5, 0, (byte) 0x82, (byte) result, (byte) (5 + 0x82 + result)});
                out.flush();
                // Drains input so the link stays open until the app closes it; any exception
                // simply ends the thread.
                while (in.read() >= 0) {
                    // until the app closes the link
                }
            } catch (Exception e) {
                // link closed
            }
        });
        t.start();
        return t;
    }

    @Test
    public void setUpFrameAndAnswer() throws Exception {
        boot();
        waitSeconds(3.2);
        DeviceInfo device = new DeviceInfo();
        device.setSerialNumber("02AEFRAME001");
        // Opens the network screen directly with a known serial and ssid "home", skipping
        // discovery.
        open(new Intent(top(), OtherNetworkActivity.class).putExtra("deviceinfo", device).putExtra("ssid", "home"));
        // `SetupDevice` leaves set-up mode here; the `@After` hook restores it.
        SetupDevice.leaveSetupMode();
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        try (ServerSocket server = new ServerSocket()) {
            // `SO_REUSEADDR` must be set before `bind`, so port 8803 can be bound again soon after
            // an earlier socket on it.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("acplug.setup.host")), 8803));
            fakeSetupDevice(server, 1, frames);
            // The password contains a space, which must reach the body unchanged.
            exec("type network_password pass word");
            exec("tap connect");
            // Result 1 makes the app report that the network was not joined.
            assertTrue(waitFor(str(R.string.network_not_joined), 10));
            byte[] f = frames.get(0);
            byte[] body = ("{\"devices\":\"02AEFRAME001\",\"payload\":{\"ssid\":\"home\",\"password\":\"pass word\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            assertEquals(0xA5, f[0] & 0xFF);
            assertEquals(0x5A, f[1] & 0xFF);
            assertEquals(body.length + 4, (f[2] & 0xFF) | (f[3] & 0xFF) << 8);
            assertEquals(0x81, f[4] & 0xFF);
            assertEquals(new String(body, StandardCharsets.UTF_8), new String(f, 5, body.length, StandardCharsets.UTF_8));
            // Signed bytes are summed, but only the low 8 bits are compared, so sign extension
            // does not change the result.
            int sum = f[2] + f[3] + f[4];
            for (byte b : body) {
                sum += b;
            }
            assertEquals(sum & 0xFF, f[f.length - 1] & 0xFF);

            // result 0: the device has joined, and is registered to the account
            exec("tap confirm_btn");
            // The same server socket serves a second link, this time answering result 0.
            fakeSetupDevice(server, 0, frames);
            exec("tap connect");
            assertTrue(waitFor(str(R.string.registering_device), 10));
        }
    }

    @Test
    public void discoveryAnswerAcceptance() {
        boot();
        waitSeconds(3.2);
        open(new Intent(top(), ChooseWiFiActivity.class));
        waitSeconds(3.5);
        ChooseWiFiActivity screen = (ChooseWiFiActivity) top();
        // Each case is type, state and whether it is accepted. Type 100301 is accepted with state
        // 0, and 100401 with state 1. Type 100301 with state 2 and the unknown type 999999 are
        // rejected.
        String[][] cases = {{"100301", "0", "yes"}, {"100401", "1", "yes"}, {"100301", "2", "no"}, {"999999", "0", "no"}};
        for (String[] c : cases) {
            // The screen fields are reset before each case, so an accepted case cannot carry over
            // into the next one.
            screen.searching = true;
            screen.connecting = false;
            screen.device = new DeviceInfo();
            String answer = "{\"IP\":\"127.0.0.9\",\"SERIAL\":\"02AEDISC0001\",\"type\":" + c[0] + ",\"firm\":1,\"state\":" + c[1] + "}";
            screen.handleMessage(Message.obtain(null, 114, answer));
            // Removes the posted connect task, so an accepted case does not start a real
            // connection while later cases run.
            screen.handler.removeCallbacks(screen.connectTask);
            assertEquals(String.join(",", c), c[2].equals("yes"), screen.connecting);
            assertEquals(c[2].equals("yes") ? "02AEDISC0001" : null, screen.device.getSerialNumber());
            assertEquals(c[2].equals("yes") ? c[0] : null, screen.device.getDevType());
        }
    }

    @Test
    public void claimParameters() {
        boot();
        waitSeconds(3.2);
        String email = "claim" + System.nanoTime() + "@example.com";
        CloudServer.Account account = CloudServer.register(email, "secret1", email);
        // Sets the static user directly instead of logging in.
        BaseActivity.userInfo = new DeviceInfo();
        BaseActivity.userInfo.setUuid(account.phone.uuid);
        BaseActivity.userInfo.setToken(account.phone.token);
        DeviceInfo device = new DeviceInfo();
        device.setSerialNumber("02AECLAIM" + (System.nanoTime() % 1000));
        device.setLabel("Porch plug");
        device.setDevSn("180001");
        device.setDevType("100301");
        // Clears the recorded requests, so `get(0)` below is this claim.
        CloudServer.requests.clear();
        new ClaimDeviceTask((BaseActivity) top(), device).run();
        CloudServer.Request claim = CloudServer.requests("/v1/mbclaimdevice").get(0);
        assertEquals(account.phone.uuid, claim.headers.get("wislink_auth_uuid"));
        assertEquals(account.phone.token, claim.headers.get("wislink_auth_token"));
        assertEquals(account.phone.uuid, claim.params.get("uuid"));
        assertEquals(device.getSerialNumber(), claim.params.get("devsn"));
        assertEquals(device.getSerialNumber(), claim.params.get("serial"));
        assertEquals("Porch plug", claim.params.get("name"));
        // devtype is `devSn` followed by `devType`: "180001" + "100301".
        assertEquals("180001100301", claim.params.get("devtype"));
        // On success the device takes the account's device uuid, is stored in `devices` by serial,
        // and `subscribedDevices` maps that uuid back to the serial.
        assertEquals(account.device(device.getSerialNumber()).uuid, device.getUuid());
        assertSame(device, BaseActivity.devices.get(device.getSerialNumber()));
        assertEquals(device.getSerialNumber(), BaseActivity.subscribedDevices.get(device.getUuid()));

        // a refused claim (wrong token) is tried three times and adds nothing
        BaseActivity.userInfo.setToken("wrong");
        DeviceInfo other = new DeviceInfo();
        other.setSerialNumber("02AECLAIMX01");
        new ClaimDeviceTask((BaseActivity) top(), other).run();
        // The requests were not cleared, so the earlier successful claim is subtracted and three
        // refused attempts remain.
        assertEquals(3, CloudServer.requests("/v1/mbclaimdevice").size() - 1);
        assertNull(other.getUuid());
        assertNull(BaseActivity.devices.get(other.getSerialNumber()));
    }
}
