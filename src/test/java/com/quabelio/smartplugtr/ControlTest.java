/*
 * Exercises device control end to end. Each job test registers a fresh CloudServer account, logs
 * in through the app and opens a device screen. It then checks both the app's views and the state
 * the matching cloud Device reports, polling with until because commands arrive asynchronously.
 * The rule tests instead build single screens, adapters or views directly and feed them fixed
 * inputs. Shared state changed by a test, such as a Devices online flag,
 * CloudServer.latestFirmware or a device's silent flag, is put back in a finally block.
 */
package com.quabelio.smartplugtr;

import static com.quabelio.smartplugtr.Phone.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cloud.CloudServer;
import cloud.Device;
import cloud.Devices;

import com.quabelio.adapter.ScheduleMenuAdapter;
import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.ScheduleInfo;
import com.quabelio.smartplugtr.util.ScheduleManager;
import com.quabelio.view.ArcProgressView;

import digimagus.quabelio.acplug.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Lights, the RF outlet, device settings, schedules and timers, through the app's screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlTest {

    /**
     * Formats a string resource with arguments, as the app does for texts such as the brightness
     * percent.
     */
    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** A new account (its two plugs and colour light) with these extra devices: type, name, type, name, ... */
    static CloudServer.Account account(String... typesAndNames) {
        // typesAndNames is read in pairs, so an odd count throws at typesAndNames[i + 1]; the
        // nanoTime email keeps each account new.
        String email = "ctl" + System.nanoTime() + "@example.com";
        CloudServer.Account a = CloudServer.register(email, "secret1", email);
        for (int i = 0; i < typesAndNames.length; i += 2) {
            a.devices.add(Devices.add(null, typesAndNames[i], typesAndNames[i + 1]));
        }
        return a;
    }

    /**
     * Returns the first of the account's devices with this name and throws with that name when
     * none matches, so a mistyped name fails at once.
     */
    static Device device(CloudServer.Account a, String name) {
        for (Device d : a.devices) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Starts the app, logs the account in, picks the guide's category and waits until the device is online in the app. */
    static void logIn(CloudServer.Account a, String category, Device d) {
        boot();
        assertTrue(waitFor("login_email", 8));
        type("login_email", a.email);
        type("login_psw", a.password);
        tap("login", 1);
        assertTrue(waitFor(category, 15));
        tap(category, 1);
        // This polls the app's own BaseActivity.devices map, so it waits until the app itself sees
        // the device online.
        assertTrue(until(() -> BaseActivity.devices.get(d.serial) != null && BaseActivity.devices.get(d.serial).online, 15));
        settle();
    }

    /**
     * Polls every 0.1 s until the deadline, then checks once more, so a condition that turns true
     * right at the end still passes; 6 seconds gives a 6000 ms deadline.
     */
    static boolean until(BooleanSupplier done, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            waitSeconds(0.1);
        }
        return done.getAsBoolean();
    }

    static boolean until(Device d, String key, Object value) {
        // Both sides pass through String.valueOf, so an int 249 matches a stored 249 whatever its
        // JSON number type.
        return until(() -> String.valueOf(value).equals(String.valueOf(d.getState().opt(key))), 6);
    }

    /** Taps the view with this id name in the list row that shows text. */
    static void tapInRow(String id, String text) {
        List<View> found = find(id);
        for (int i = 0; i < found.size(); i++) {
            View row = found.get(i);
            // Climbs from the found view to the child of the enclosing AdapterView, which is the
            // whole list row.
            while (!(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            List<View> shown = new ArrayList<>();
            collect(row, text, shown);
            if (!shown.isEmpty()) {
                // tap counts matches from 1, so the i-th found view is tapped as i + 1.
                tap(id, i + 1);
                settle();
                return;
            }
        }
        fail("no row with " + text);
    }

    /** The user pushes the page up with a finger at its left edge, so the bar below the wheel comes into view. */
    static void scrollPage() {
        View page = top().getWindow().getDecorView();
        // Descends through each group's last child, so the ScrollView must lie on that chain; the
        // drag then runs from 95% to 5% of its height.
        while (!(page instanceof ScrollView)) {
            page = ((ViewGroup) page).getChildAt(((ViewGroup) page).getChildCount() - 1);
        }
        touch(page, 0.03f, 0.95f, 0.03f, 0.05f);
        settle();
    }

    static boolean checked(String name) {
        return ((Checkable) view(name, 1)).isChecked();
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---------- jobs ----------

    @Test
    public void colourLight() {
        CloudServer.Account a = account();
        Device d = device(a, "Living room light");
        logIn(a, "light_list", d);
        tapInRow("content", d.name);
        assertTrue(top() instanceof ControlLightActivity);

        View wheel = view("hsvcircle", 1);
        // Drawing the wheel into a bitmap first captures the colour under the finger, so the
        // colour sent can be compared with it within 3 per channel.
        Bitmap drawn = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(drawn));
        int under = drawn.getPixel((int) (0.75f * wheel.getWidth()), (int) (0.4f * wheel.getHeight()));
        touch(wheel, 0.75f, 0.4f, 0.75f, 0.4f);
        // The wait ends once green is no longer 255, taken as the sign that the touched colour has
        // arrived.
        assertTrue(until(() -> d.getState().optJSONArray("rgb").optInt(1) != 255, 6));
        assertEquals(Color.red(under), d.getState().optJSONArray("rgb").optInt(0), 3);
        assertEquals(Color.green(under), d.getState().optJSONArray("rgb").optInt(1), 3);
        assertEquals(Color.blue(under), d.getState().optJSONArray("rgb").optInt(2), 3);

        tap("decrease_progress", 1);
        tap("decrease_progress", 1);
        // Two steps down from 100 read 98%, and 255 * 98 / 100 = 249.9 is sent as 249.
        assertEquals(str(R.string.rgb_progress_text, "98"), text("progress_text"));
        assertTrue(until(d, "bri", 249));

        tap("switchbg", 1);
        // Once the device holds mode 1, a touch at this point sends red and green 0 with blue 196.
        assertTrue(until(d, "mode", 1));
        touch(view("hsvcircle", 1), 0.9f, 0.5f, 0.9f, 0.5f);
        assertTrue(until(() -> d.getState().optJSONArray("rgb").optInt(2) > 0, 6));
        assertEquals("[0,0]", "[" + d.getState().optJSONArray("rgb").optInt(0) + "," + d.getState().optJSONArray("rgb").optInt(1) + "]");
        assertEquals(196, d.getState().optJSONArray("rgb").optInt(2));

        assertTrue(checked("switchof"));
        // The box starts checked and clears as the device reports switch 1, so checked and
        // switched on are opposites here.
        tap("switchof", 1);
        assertTrue(until(d, "switch", 1));
        assertFalse(checked("switchof"));
        tap("switchbg", 1);
        assertTrue(until(d, "mode", 0));
        scrollPage();
        // a finger just below the wheel, which sits 8dp down its frame, picks the rim's yellow-green
        touch(view("hsvcircle", 1), 0.5f, 0.99f, 0.5f, 0.99f);
        assertTrue(until(() -> d.getState().optJSONArray("rgb").optInt(1) > 200, 6));
        // Dragging the bar left from the middle must bring it below 90, and the device gets 255 *
        // bar / 100, for example 153 for 60.
        touch(view("brightChange", 1), 0.5f, 0.5f, 0.3f, 0.5f);
        int bar = ((SeekBar) view("brightChange", 1)).getProgress();
        assertTrue(bar < 90);
        assertTrue(until(d, "bri", 255 * bar / 100));

        back();
        settle();
        // Reopening the screen must show the last percent and both switches unchecked.
        tapInRow("content", d.name);
        assertEquals(str(R.string.rgb_progress_text, String.valueOf(bar)), text("progress_text"));
        assertFalse(checked("switchof"));
        assertFalse(checked("switchbg"));
    }

    @Test
    public void colourTemperatureLight() {
        CloudServer.Account a = account(Devices.CT_LIGHT, "Desk light");
        Device d = device(a, "Desk light");
        logIn(a, "light_list", d);
        tapInRow("content", d.name);
        assertTrue(top() instanceof CTControlLightActivity);

        // the wheel sits centred in the page, under its top line
        touch(view("hsvcircle", 1), 0.85f, 0.5f, 0.85f, 0.5f);
        // Right of centre on this wheel gives a ratio above 75, left of centre below 25.
        assertTrue(until(() -> d.getState().optInt("ratio") > 75, 6));
        touch(view("hsvcircle", 1), 0.15f, 0.5f, 0.15f, 0.5f);
        assertTrue(until(() -> d.getState().optInt("ratio") < 25, 6));
        int ratio = d.getState().optInt("ratio");
        tap("decrease_progress", 1);
        assertTrue(until(d, "brightness", 99));
        // A brightness step must carry the current ratio unchanged, from 100 down to 99.
        assertEquals(ratio, d.getState().optInt("ratio"));

        tap("switchof", 1);
        assertTrue(until(d, "switch", 1));
        tap("switchof", 1);
        assertTrue(until(d, "switch", 0));
        // After on and then off, the box is checked again.
        assertTrue(checked("switchof"));
        // a step right after a drag, before the device reports, carries the ratio just chosen
        waitSeconds(1);
        touch(view("hsvcircle", 1), 0.85f, 0.5f, 0.85f, 0.5f);
        tap("increase_progress", 1);
        assertTrue(until(d, "brightness", 100));
        assertTrue(d.getState().optInt("ratio") > 75);

        d.change("brightness", 40);
        // A change made on the device, 40 here, must reach the screen's text before the next step.
        assertTrue(until(() -> text("progress_text").equals(str(R.string.rgb_progress_text, "40")), 5));
        tap("increase_progress", 1);
        // The step starts from the reported 40, so it sends 41.
        assertTrue(until(d, "brightness", 41));
        scrollPage();
        touch(view("brightChange", 1), 0.5f, 0.5f, 0.8f, 0.5f);
        int bar = ((SeekBar) view("brightChange", 1)).getProgress();
        assertTrue(bar > 50);
        // Unlike the colour light, this lamp receives the bar's percent itself as brightness.
        assertTrue(until(d, "brightness", bar));
    }

    @Test
    public void levelLamp() {
        CloudServer.Account a = account(Devices.LEVEL_LAMP, "Porch lamp");
        Device d = device(a, "Porch lamp");
        logIn(a, "holder_list", d);
        tapInRow("content", d.name);
        assertTrue(top() instanceof LevelLightActivity);

        // 45 degrees up from 9 o'clock on the arc, which sits below the bulb in the page: the tick of level 3
        touch(view("arcprogress", 1), 0.25f, 0.25f, 0.25f, 0.25f);
        // Level 3 is sent as 30, and the bar below shows index 2: index = level / 10 - 1.
        assertTrue(until(d, "level", 30));
        assertEquals(2, ((SeekBar) view("brightChange", 1)).getProgress());
        tap("increase_progress", 1);
        assertTrue(until(d, "level", 40));

        // The box starts checked and clears when the device reports switch 1.
        assertTrue(checked("switchbg"));
        tap("switchbg", 1);
        assertTrue(until(d, "switch", 1));
        assertTrue(until(() -> !checked("switchbg"), 3));

        d.change("level", 70);
        // A device-side level of 70 must move the bar to 6, and switching off on the device checks
        // the box again.
        assertTrue(until(() -> ((SeekBar) view("brightChange", 1)).getProgress() == 6, 5));
        d.setSwitch(false);
        assertTrue(until(() -> checked("switchbg"), 5));
        scrollPage();
        touch(view("brightChange", 1), 0.5f, 0.5f, 0.9f, 0.5f);
        int bar = ((SeekBar) view("brightChange", 1)).getProgress();
        assertTrue(bar > 6);
        // The bar at index b sends level 10 * (b + 1), so index 8 sends 90.
        assertTrue(until(d, "level", 10 * (bar + 1)));
    }

    @Test
    public void levelLampOpenedWithoutDevice() {
        // Builds the screen with an empty bundle and no device; the test passes as long as setup
        // and destroy throw nothing.
        endProcess();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelLightActivity.class).putExtra("bundle", new Bundle());
        Robolectric.buildActivity(LevelLightActivity.class, intent).setup().destroy();
    }

    @Test
    public void rfOutletToggles() {
        CloudServer.Account a = account(Devices.PLUG, "Fountain");
        Device d = device(a, "Fountain");
        // tx315 starts at 2, and each tap on the outlet must flip it between 2 and 3, checked
        // three times so both directions repeat.
        d.change("tx315", 2);
        logIn(a, "plug_list", d);
        tapInRow("tx315", d.name);
        assertTrue(top() instanceof TX315Activity);
        tap("rf_outlet", 1);
        assertTrue(until(d, "tx315", 3));
        tap("rf_outlet", 1);
        assertTrue(until(d, "tx315", 2));
        tap("rf_outlet", 1);
        assertTrue(until(d, "tx315", 3));
    }

    @Test
    public void deviceSettingsRenameClearAndReset() {
        CloudServer.Account a = account();
        Device d = device(a, "Desk lamp plug");
        Device away = device(a, "Heater plug");
        // The second plug goes offline for the later checks, and the finally block puts it back so
        // other tests see it online.
        Devices.setOnline(away.serial, false);
        try {
            logIn(a, "plug_list", d);
            tapInRow("setting", d.name);
            assertEquals(d.name, text("name"));
            assertEquals(d.serial, text("serial"));
            assertEquals(str(R.string.socket), text("type"));
            assertEquals(str(R.string.connected), text("connecting"));
            assertTrue(waitFor(Device.SW_VERSION, 5));

            tap("edit_name", 1);
            settle();
            type("name_edit", "");
            // Each bad name shows its hint as soon as it is typed: empty first, then one holding
            // an SQL keyword.
            assertEquals(str(R.string.not_empty), text("hint"));
            type("name_edit", "drop table x");
            assertEquals(str(R.string.contain_sql_keyword), text("hint"));
            // Submitting the bad name from the keyboard brings up a dialog, and confirming it
            // leaves the device name as it was.
            exec("ime name_edit");
            tap("confirm_btn", 1);
            assertEquals("Desk lamp plug", d.name);
            type("name_edit", "Patio plug");
            exec("ime name_edit");
            // A valid name returns to the settings screen and must be updated on the device, in
            // the local database and on screen.
            assertTrue(until(() -> top() instanceof DeviceSettingsActivity, 6));
            assertEquals("Patio plug", d.name);
            assertEquals("Patio plug", BaseActivity.database.getDevices().get(d.serial).getLabel());
            assertEquals("Patio plug", text("name"));

            CloudServer.requests.clear();
            tap("clear", 1);
            tap("confirm_btn", 1);
            // Confirming clear must send /v1/datareset.
            assertTrue(until(() -> !CloudServer.requests("/v1/datareset").isEmpty(), 5));
            tap("reset_factory", 1);
            tap("cancel_btn", 1);
            // until waits the full 2 s here, so a request sent late after cancel is still caught.
            assertFalse(until(() -> !CloudServer.requests("/v1/myphones").isEmpty(), 2));
            tap("reset_factory", 1);
            tap("confirm_btn", 1);
            // A confirmed reset must reach /v1/myphones, send reset 1 to the device, show the
            // success toast, call /v1/unclaimallphones and drop the device from the account.
            assertTrue(until(() -> !CloudServer.requests("/v1/myphones").isEmpty(), 5));
            assertTrue(until(() -> d.received.toString().contains("\"reset\":1"), 5));
            assertTrue(until(() -> str(R.string.restore_factory_success).equals(latestToast()), 5));
            assertTrue(until(() -> !CloudServer.requests("/v1/unclaimallphones").isEmpty(), 5));
            assertFalse(a.devices.contains(d));

            back();
            settle();
            assertTrue(waitFor("Patio plug", 3));
            // The offline plug's settings show disconnected and refuse schedule and timer with a
            // toast, staying on the screen.
            tapInRow("setting", away.name);
            assertEquals(str(R.string.disconnected), text("connecting"));
            tap("schedule", 1);
            assertEquals(str(R.string.device_not_online), latestToast());
            // Clearing toasts makes the timer check see only its own toast and not the schedule
            // one.
            ShadowToast.reset();
            tap("timer", 1);
            assertEquals(str(R.string.device_not_online), latestToast());
            assertTrue(top() instanceof DeviceSettingsActivity);
        } finally {
            Devices.setOnline(away.serial, true);
        }
    }

    @Test
    public void gatewaySwitchOncePerTap() {
        CloudServer.Account a = account(Devices.GATEWAY_LIGHT, "Hall light");
        Device d = device(a, "Hall light");
        logIn(a, "light_list", d);
        tapInRow("setting", d.name);
        // Remembers the switch's starting state, since the test expects a flip rather than a
        // particular value.
        boolean shown = checked("gateway_btn");
        scrollPage();
        // a finger on the page stops its fling; then one tap on the switch
        touch(view("gateway", 1), 0.1f, 0.5f, 0.1f, 0.5f);
        touch(view("gateway_btn", 1), 0.5f, 0.5f, 0.5f, 0.5f);
        // After the first command carrying hidden, one more second lets any duplicate arrive
        // before exactly one is required.
        assertTrue(until(() -> d.received.toString().contains("hidden"), 5));
        waitSeconds(1);
        assertEquals(1, d.received.stream().filter(r -> r.contains("\"hidden\"")).count());
        assertEquals(!shown, checked("gateway_btn"));
    }

    @Test
    public void upgradeAndReset() {
        CloudServer.Account a = account();
        Device d = device(a, "Heater plug");
        // A firmware newer than Device.SW_VERSION makes the settings page offer the upgrade, and
        // the finally block restores it for other tests.
        CloudServer.latestFirmware = "1.1.0";
        try {
            logIn(a, "plug_list", d);
            tapInRow("setting", d.name);
            assertTrue(until(() -> !find("tipsUpgrade").isEmpty(), 6));
            tap("updateTips", 1);
            settle();
            assertTrue(top() instanceof UpgradeActivity);
            type("updateserver", "update.example");
            type("updateport", "9000");
            tap("send_upgrade", 1);
            // The typed server and port must reach the device as updateServer and updatePort.
            assertTrue(until(d, "updateServer", "update.example"));
            assertEquals(9000, d.getState().optInt("updatePort"));
        } finally {
            CloudServer.latestFirmware = Device.SW_VERSION;
        }
        back();
        settle();
        // From settings, the reset screen's own confirm must also send reset 1 and show the
        // success toast.
        tap("reset", 1);
        settle();
        assertTrue(top() instanceof ResetActivity);
        tap("reset", 1);
        tap("confirm_btn", 1);
        assertTrue(until(() -> d.received.toString().contains("\"reset\":1"), 5));
        assertTrue(until(() -> str(R.string.restore_factory_success).equals(latestToast()), 5));
    }

    @Test
    public void schedules() {
        CloudServer.Account a = account();
        Device d = device(a, "Heater plug");
        logIn(a, "plug_list", d);
        tapInRow("setting", d.name);
        tap("schedule", 1);
        settle();
        // The fresh account's plug has no schedules, so the empty text shows.
        assertEquals(str(R.string.create_schedule), text("empty"));

        tap("add", 1);
        settle();
        tap("weeks_row", 1);
        // today is chosen at first; Monday and Friday are wanted
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK - 1 numbers Sunday 0 to Saturday 6, matching the list. Tapping flips a day,
        // so the XOR taps each wanted day that isn't today, and today if it isn't wanted. On a
        // Wednesday (3) it taps 1, 3 and 5, leaving Monday and Friday.
        for (int day = 0; day < 7; day++) {
            if ((day == 1 || day == 5) != (day == today)) {
                item("dialog_list", day);
            }
        }
        tap("confirm", 1);
        assertEquals("Mon Fri", text("weeks"));
        tap("repeat", 1);
        tap("save", 1);
        assertTrue(until(() -> d.getState().optJSONArray("schedule").length() == 1, 6));
        JSONObject s = d.getState().optJSONArray("schedule").optJSONObject(0);
        // The mask has one bit per day with Sunday at bit 0: Monday 2 + Friday 32 = 34.
        assertEquals(34, s.optInt("start_w"));
        assertEquals(1, s.optInt("repeat"));
        assertTrue(waitFor("Mon Fri " + str(R.string.repeat), 5));
        // The new schedule keeps its default times, 08:00 to 18:00, shown in 12-hour form.
        assertEquals("08:00 am - 06:00 pm", text("schedule_time").trim());

        tap("run", 1);
        // Each tap on run toggles enable from 1 to 2 and back.
        assertTrue(until(() -> d.getState().optJSONArray("schedule").optJSONObject(0).optInt("enable") == 2, 6));
        tap("run", 1);
        assertTrue(until(() -> d.getState().optJSONArray("schedule").optJSONObject(0).optInt("enable") == 1, 6));

        tap("content", 1);
        settle();
        tap("off_time", 1);
        settle();
        // Dragging the hour wheel up moves the off hour away from 18. The saved end_h must equal
        // the first two digits of the shown time, and the count staying 1 shows the edit replaced
        // the schedule.
        exec("drag hour 0.5 0.9 0.5 0.1");
        tap("confirm", 1);
        String off = text("off_time");
        assertNotEquals("18:00", off);
        tap("save", 1);
        assertTrue(until(() -> d.getState().optJSONArray("schedule").optJSONObject(0).optInt("end_h")
                == Integer.parseInt(off.substring(0, 2)), 6));
        assertEquals(1, d.getState().optJSONArray("schedule").length());

        assertTrue(until(() -> top() instanceof ScheduleActivity, 3));
        // Deleting after the confirm empties the device's list and brings back the empty text.
        tap("delete", 1);
        tap("confirm_btn", 1);
        assertTrue(until(() -> d.getState().optJSONArray("schedule").length() == 0, 6));
        assertTrue(waitFor(str(R.string.create_schedule), 5));

        // A silent device receives the refresh query, querystatus 4, but answers nothing, so the
        // timeout text must show within 12 s; the finally block turns answers back on.
        d.silent = true;
        try {
            d.received.clear();
            exec("drag schedule_list 0.5 0.1 0.5 0.9");
            assertTrue(until(() -> d.received.toString().contains("\"querystatus\":4"), 5));
            assertTrue(waitFor(str(R.string.pls_timeout_pull), 12));
        } finally {
            d.silent = false;
        }
        exec("drag schedule_list 0.5 0.1 0.5 0.9");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) view("schedule_refresh", 1);
        // With replies back, the spinner must stop and the list stay empty.
        assertTrue(until(() -> !pull.isRefreshing(), 5));
        assertEquals(str(R.string.create_schedule), text("empty"));
        // Marking the device offline in the app's own map makes a pull show the offline toast
        // without starting the spinner.
        BaseActivity.devices.get(d.serial).online = false;
        exec("drag schedule_list 0.5 0.1 0.5 0.9");
        assertEquals(str(R.string.device_not_online), latestToast());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void timer() {
        CloudServer.Account a = account();
        Device d = device(a, "Heater plug");
        logIn(a, "plug_list", d);
        tapInRow("setting", d.name);
        tap("timer", 1);
        settle();
        // Two minutes typed must set a device timer above 100 with action 1.
        type("timer_minute", "2");
        tap("start", 1);
        assertTrue(until(() -> d.getState().optInt("timer") > 100, 6));
        assertEquals(1, d.getState().optInt("action"));
        // The countdown must read 1 or 2 minutes, some seconds and the on action, matched against
        // the same format resource.
        assertTrue(until(() -> text("time_left").matches(str(R.string.timeleft, "[12]", "\\d+", str(R.string.on))), 5));
        waitSeconds(2);
        back();
        settle();
        back();
        settle();
        assertTrue(top() instanceof MainActivity);
        // On the main list, with at least 2 s gone, the row must read the on action in 1 min.
        assertTrue(until(() -> !find("timeleft").isEmpty() && text("timeleft").startsWith(str(R.string.on) + " in 1 min"), 5));

        // Ending the timer on the device switches it on and removes the row's countdown.
        d.endTimer();
        assertTrue(until(d, "switch", 1));
        assertTrue(until(() -> find("timeleft").isEmpty(), 5));
    }

    // ---------- rules ----------

    @Test
    public void scheduleWeekdayTextAndExpiry() {
        Calendar now = Calendar.getInstance();
        now.set(2024, Calendar.MAY, 17, 11, 0, 0);   // a Friday
        Calendar wednesday = (Calendar) now.clone();
        // Every schedule is set on Wednesday 07:00, two days before now, which decides when a
        // one-shot first runs.
        wednesday.set(2024, Calendar.MAY, 15, 7, 0, 0);
        List<ScheduleInfo> list = new ArrayList<>();
        // A one-shot turns grey once its first matching day after setting has ended. Thursday
        // 10:00, and Wednesday for the every-day mask, have passed by Friday 11:00, while Sunday,
        // Saturday and the next Tuesday are still ahead.
        Object[][] cases = {
                // mask, repeat, expected text, expected grey (expired one-shot)
                {1, 0, "Sun", false},
                {34, 1, "Mon Fri " + str(R.string.repeat), false},
                {64, 0, "Sat", false},
                {127, 0, str(R.string.weekdays), true},
                {96, 0, "Fri Sat", true},      // Friday 10:00 comes before Saturday: passed
                {16, 0, "Thu", true},
                {16, 1, "Thu " + str(R.string.repeat), false},
                {4, 0, "Tue", false},          // next Tuesday
        };
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            ScheduleInfo s = new ScheduleInfo();
            s.index = i;
            s.startWeek = s.endWeek = (Integer) c[0];
            s.repeat = (Integer) c[1];
            // A second of 1 marks both times as set; in scheduleConflicts an endSecond of 0 drops
            // the off time.
            s.startSecond = s.endSecond = 1;
            s.startHour = 8;
            s.endHour = 10;
            s.enable = 1;
            s.setTime = wednesday.getTimeInMillis() / 1000;
            list.add(s);
        }
        ScheduleMenuAdapter adapter = new ScheduleMenuAdapter(RuntimeEnvironment.getApplication(), list, 1080);
        adapter.setCurrentTime(now);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        for (int i = 0; i < cases.length; i++) {
            // the adapter sorts by time; equal times keep the list's order
            assertEquals(i, ((ScheduleInfo) adapter.getItem(i)).index);
            Object[] c = cases[((ScheduleInfo) adapter.getItem(i)).index];
            View row = adapter.getView(i, null, parent);
            assertEquals(c[2], ((TextView) row.findViewById(R.id.weeks)).getText().toString());
            View run = row.findViewById(R.id.run);
            // The switch is measured, laid out and drawn by hand, then its track is sampled an
            // eighth of the way in from the left.
            run.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            run.layout(0, 0, run.getMeasuredWidth(), run.getMeasuredHeight());
            Bitmap b = Bitmap.createBitmap(run.getWidth(), run.getHeight(), Bitmap.Config.ARGB_8888);
            run.draw(new Canvas(b));
            int track = b.getPixel(run.getWidth() / 8, run.getHeight() / 2);
            // The sampled track must be that grey exactly for the cases marked expired.
            assertEquals("mask " + c[0], c[3], track == 0xFF9E9E9E);
        }
        // a recycled row takes the next schedule's enable: off shows grey, on turns the switch on
        View row = adapter.getView(0, null, parent);
        ((ScheduleInfo) adapter.getItem(1)).enable = 2;
        adapter.getView(1, row, parent);
        assertEquals("light_item_grybg", art(row.findViewById(R.id.content).getBackground()));
        // Row 2 keeps enable 1, so reusing the same view must turn run back on.
        adapter.getView(2, row, parent);
        assertTrue(((Checkable) row.findViewById(R.id.run)).isChecked());
    }

    /**
     * Times are written as HHMM numbers: 830 becomes 08:30, and 2200 becomes 22:00.
     */
    static ScheduleInfo schedule(int index, int mask, int on, int off) {
        ScheduleInfo s = new ScheduleInfo();
        s.index = index;
        s.startWeek = s.endWeek = mask;
        s.startHour = on / 100;
        s.startMinute = on % 100;
        s.endHour = off / 100;
        s.endMinute = off % 100;
        s.startSecond = s.endSecond = 1;
        return s;
    }

    static List conflicts(String action, ScheduleInfo s, ScheduleInfo... others) {
        // Keying by index means a schedule sharing s's index stands for its stored copy, which
        // update leaves out.
        Map<Integer, ScheduleInfo> all = new HashMap<>();
        for (ScheduleInfo o : others) {
            all.put(o.index, o);
        }
        return ScheduleManager.getInstance().getConflictDescriptions(RuntimeEnvironment.getApplication(), action, s, all);
    }

    @Test
    public void scheduleConflicts() {
        ScheduleInfo monday = schedule(0, 2, 800, 1000);
        // Mon 08:00-10:00 overlaps Mon 09:00-11:00; each clash is described as start - end,
        // followed by its days.
        assertEquals(Arrays.asList("[09:00 - 11:00Mon ]"), conflicts("add", monday, schedule(1, 2, 900, 1100)));
        // Mask 3 is Sunday and Monday, so 07:00-08:30 clashes on Monday.
        assertEquals(Arrays.asList("[07:00 - 08:30Sun Mon ]"), conflicts("add", monday, schedule(1, 3, 700, 830)));
        // Starting at 10:30, after the 10:00 end, or on Tuesday (mask 4) gives no clash.
        assertTrue(conflicts("add", monday, schedule(1, 2, 1030, 1200)).isEmpty());
        assertTrue(conflicts("add", monday, schedule(1, 4, 900, 1100)).isEmpty());
        // Sunday 22:00 to 02:00 reaches into Monday 01:00-03:00
        assertEquals(1, conflicts("add", schedule(0, 2, 100, 300), schedule(1, 1, 2200, 200)).size());
        // an edited schedule is not checked against itself
        assertTrue(conflicts("update", monday, schedule(0, 2, 900, 1100)).isEmpty());
        // Another schedule lying inside 09:30-09:45 on every day still clashes with the edited
        // one.
        assertEquals(1, conflicts("update", monday, schedule(0, 2, 900, 1100), schedule(1, 127, 930, 945)).size());
        // Monday 22:00 to 02:00 reaching a Tuesday schedule still meets another device's Monday 23:00
        assertEquals(2, conflicts("add", schedule(0, 2, 2200, 200), schedule(1, 4, 100, 300), schedule(2, 2, 2300, 2330)).size());
        ScheduleInfo onOnly = schedule(1, 2, 900, 0);
        onOnly.endSecond = 0;
        // With endSecond 0 the clash shows only its start.
        assertEquals(Arrays.asList("[09:00 - Mon ]"), conflicts("add", monday, onOnly));
    }

    @Test
    public void arcLevelFromAngle() {
        ArcProgressView arc = new ArcProgressView(RuntimeEnvironment.getApplication(), null);
        // A 600 x 600 view puts the centre at (300, 300), and the touches land 200 px out from it.
        arc.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        arc.layout(0, 0, 600, 600);
        int[] level = {-1};
        arc.setListener(l -> level[0] = l);
        // degrees swept from 9 o'clock over the top -> the tick label (1 at 0 degrees, 10 at 180)
        int[][] cases = {{0, 1}, {25, 2}, {45, 3}, {90, 6}, {105, 6}, {125, 7}, {135, 8}, {175, 10}};
        // The labels fit one tick per 20 degrees, rounded to nearest, plus 1: 135 / 20 = 6.75
        // rounds to 7, giving label 8, and 90 / 20 = 4.5 rounds up to label 6.
        for (int[] c : cases) {
            double a = Math.toRadians(c[0]);
            // 0 degrees lies left of the centre and 90 straight above it; the 0-degree point is
            // lifted 1 px.
            float x = (float) (300 - 200 * Math.cos(a)), y = (float) (300 - 200 * Math.sin(a)) - (c[0] == 0 ? 1 : 0);
            arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            arc.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
            arc.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
            assertEquals(c[0] + " degrees", c[1], level[0]);
        }
        // a tap without a move on the arc, or below it, keeps the level on screen
        arc.setDegree(3);
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 500, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 500, 0));
        // setDegree takes the zero-based tick, so 3 is reported as level 4, just as index 2 meant
        // level 3 in levelLamp.
        assertEquals(4, level[0]);
    }

    @Test
    public void colourAndBrightnessScaling() {
        endProcess();
        ControlLightActivity any = lightScreen(new DeviceInfo());
        // 50% maps to 255 * 50 / 100 = 127.5, kept as 127, and 100% maps to 255; scalePercent
        // scales each channel by the percent.
        assertEquals(127f, any.convertToBrightLevel(50), 0f);
        assertEquals(255f, any.convertToBrightLevel(100), 0f);
        assertArrayEquals(new int[]{100, 100, 0}, any.scalePercent(any.warmColor, 50));
        // a brightness sent (0..255) and read back on the next opening gives the same percent
        for (int p : new int[]{0, 1, 49, 50, 98, 100}) {
            // The round trip must come back exact, so reading can't just truncate: 49% goes out as
            // 124, which is 48.6% of 255, yet 49 must show.
            DeviceInfo info = new DeviceInfo();
            info.setSerialNumber("SCALE1");
            info.setDevType("100401");
            info.setBri((long) any.convertToBrightLevel(p));
            info.setRed(200);
            info.setGreen(100);
            info.setBlue(0);
            ControlLightActivity shown = lightScreen(info);
            assertEquals(str(R.string.rgb_progress_text, String.valueOf(p)), shown.progressText.getText().toString());
            // At 49% the colour 200, 100, 0 becomes 98, 49, 0 with integer division.
            assertArrayEquals(new int[]{200 * p / 100, 100 * p / 100, 0}, shown.scalePercent(shown.rgbColor, p));
        }
    }

    /**
     * The activity reads its DeviceInfo from a bundle stored under "bundle", and setup runs it up
     * to resumed.
     */
    static ControlLightActivity lightScreen(DeviceInfo info) {
        Bundle b = new Bundle();
        b.putSerializable("deviceInfo", info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlLightActivity.class).putExtra("bundle", b);
        return Robolectric.buildActivity(ControlLightActivity.class, intent).setup().get();
    }

    @Test
    public void editNameValidation() {
        endProcess();
        Bundle b = new Bundle();
        b.putString("editType", "editDevice");
        b.putString("name", "Lamp");
        b.putString("serial", "NAME1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNameActivity.class).putExtra("bundle", b);
        EditNameActivity screen = Robolectric.buildActivity(EditNameActivity.class, intent).setup().get();
        String[][] cases = {
                // typed, hint, confirm enabled, text kept
                {"", str(R.string.not_empty), "false", ""},
                {"ab", str(R.string.enter_device_message), "false", "ab"},
                {"abc", "", "true", "abc"},
                {"select name", str(R.string.contain_sql_keyword), "false", "select name"},
                {"Seventeen chars 1", "", "true", "Seventeen chars 1"},
                {"Twenty characters 12", "", "true", "Twenty characters"},
        };
        for (String[] c : cases) {
            // Setting "x" first gives every case the same starting text, so its hint and button
            // come from its own input alone.
            screen.nameEdit.setText("x");
            screen.nameEdit.setText(c[0]);
            assertEquals(c[0], c[1], screen.hintView.getText().toString());
            assertEquals(c[0], Boolean.parseBoolean(c[2]), screen.confirmButton.isEnabled());
            // 17 characters are kept whole, while 20 are cut and read "Twenty characters" after
            // the trim.
            assertEquals(c[3], screen.nameEdit.getText().toString().trim());
        }
        screen.nameEdit.setText("abc");
        screen.nameEdit.setText("select name");
        // Going from a valid name to one with an SQL keyword must disable confirm again.
        assertFalse(screen.confirmButton.isEnabled());
        CloudServer.requests.clear();
        screen.nameEdit.setText("ab");
        // Done on a too-short name sends no rename request and keeps the screen open.
        screen.nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(CloudServer.requests("/v1/changemydevice").isEmpty());
        assertFalse(screen.isFinishing());
    }
}
