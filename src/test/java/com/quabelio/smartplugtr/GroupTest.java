/*
 * Tests groups through the app's screens: creating, renaming and deleting them, adding and
 * removing members, switching and light commands, schedules, timers and name checks. account
 * registers a fresh account and adds any extra devices; loginToGroups boots the phone, logs in and
 * opens the group tab. groupWith then builds a group from rows of the device chooser and ends on
 * its settings screen. reaches polls a device's state, so each command is checked where it
 * arrives. The adapter test and the day-mask test run without a login.
 */
package com.quabelio.smartplugtr;

import static com.quabelio.smartplugtr.Phone.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cloud.CloudServer;
import cloud.Device;
import cloud.Devices;

import com.quabelio.adapter.GroupMenuAdapter;
import com.quabelio.entities.GroupDevice;
import com.quabelio.entities.ScheduleInfo;

import digimagus.quabelio.acplug.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Groups: create, fill, control, schedule and time a group, through the app's screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupTest {

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A fresh account: two plugs and a colour light (rows 0-2 of the device chooser), then the given devices. */
    static CloudServer.Account account(String... moreTypes) {
        // nanoTime keeps the address unique for each call.
        String email = "grp" + System.nanoTime() + "@example.com";
        CloudServer.Account a = CloudServer.register(email, "secret1", email);
        for (String type : moreTypes) {
            // Each extra device is named from the count before it is added, so with the three
            // default devices the first one is "Light 3" at index 3.
            a.devices.add(Devices.add(null, type, "Light " + a.devices.size()));
        }
        return a;
    }

    /** Logs the account in (the app's start) and opens the group tab; returns its devices. */
    static List<Device> loginToGroups(CloudServer.Account a) {
        boot();
        waitSeconds(3.2);
        type("login_email", a.email);
        type("login_psw", "secret1");
        tap("login", 1);
        // Fixed waits stand in for login and loading here, unlike EnergyTest's waitFor.
        waitSeconds(4);
        tap("plug_list", 1);
        waitSeconds(1.5);
        tap("tab_group", 1);
        settle();
        return a.devices;
    }

    /** add_group on the group tab: the name typed and the keyboard's Done. */
    static void addGroup(String name) {
        tap("add_group", 1);
        settle();
        type("name_edit", name);
        // The keyboard's Done submits the name, which either creates the group or shows a name
        // dialog.
        exec("ime name_edit");
    }

    /** A group by that name with the given rows of the device chooser as members; ends on the group's screen. */
    static void groupWith(String name, int... rows) {
        addGroup(name);
        waitSeconds(2.5);
        tap("setting", 1);
        settle();
        tap("add_device", 1);
        settle();
        for (int row : rows) {
            // Each item call toggles one chooser row, so every row listed becomes a member.
            item("device_list", row);
        }
        tap("save", 1);
        waitSeconds(3);
    }

    static boolean dialogShows(int text) {
        // Needs both an open dialog and its text, so the same text elsewhere on screen does not
        // count.
        return dialog() != null && screen().contains(str(text));
    }

    /** Waits up to 5 s until the key of the device's state has the value. */
    static boolean reaches(Device d, String key, Object value) {
        // Compares as strings, so an int 1 matches a stored 1 of any numeric type. It polls 50 ×
        // 0.1 s and re-reads at the end, so a value reached on the last poll still counts.
        for (int i = 0; i < 50 && !String.valueOf(value).equals(String.valueOf(d.getState().opt(key))); i++) {
            waitSeconds(0.1);
        }
        return String.valueOf(value).equals(String.valueOf(d.getState().opt(key)));
    }

    @Test
    public void createRenameAndRemoveGroup() {
        loginToGroups(account());
        addGroup("Kitchen");
        waitSeconds(2.5);
        assertEquals("Kitchen", text("title"));
        addGroup("Kitchen");
        // A second group with the same name is refused, and the database still holds one group.
        assertTrue(dialogShows(R.string.groupname_already_exists));
        tap("confirm_btn", 1);
        back();
        settle();
        assertEquals(1, BaseActivity.database.getGroups().size());

        tap("setting", 1);
        settle();
        tap("edit_group", 1);
        settle();
        type("name_edit", "Cellar");
        exec("ime name_edit");
        waitSeconds(2.5);
        // Renaming stays on the group's settings screen, which shows the new name.
        assertTrue(top() instanceof GroupSettingActivity);
        assertEquals("Cellar", text("name"));
        back();
        settle();
        assertEquals("Cellar", text("title"));

        tap("delete", 1);
        tap("confirm_btn", 1);
        waitSeconds(2.5);
        assertTrue(find("Cellar").isEmpty());
        assertTrue(BaseActivity.database.getGroups().isEmpty());
    }

    @Test
    public void membersListedSwitchedAndRemoved() {
        List<Device> devices = loginToGroups(account());
        // Rows 0 and 2 add the desk lamp plug and the living room light; the heater plug is left
        // out.
        groupWith("Kitchen", 0, 2);
        assertTrue(top() instanceof GroupSettingActivity);
        assertFalse(find("Desk lamp plug").isEmpty());
        assertFalse(find("Living room light").isEmpty());
        assertTrue(find("Heater plug").isEmpty());

        // Each tap on the member's switch must reach the plug and then the app's cached state,
        // alternating on and off.
        for (int on : new int[]{1, 0, 1, 0}) {
            tap("right", 1);
            assertTrue(reaches(devices.get(0), "switch", on));
            waitSeconds(1);
            assertEquals(on, BaseActivity.devices.get(devices.get(0).serial).state);
        }

        tap("delete", 1);
        tap("confirm_btn", 1);
        waitSeconds(2.5);
        assertTrue(find("Desk lamp plug").isEmpty());
        assertFalse(find("Living room light").isEmpty());
        // The group map holds one group, whose only remaining member is the light.
        assertEquals(1, BaseActivity.database.getGroupDevices(BaseActivity.groupMap.keySet().iterator().next()).size());
    }

    @Test
    public void groupTabSwitchesEveryMember() {
        List<Device> devices = loginToGroups(account());
        groupWith("Kitchen", 0, 1, 2);
        back();
        settle();
        // All members start off, so the group shows icon_plugoff.
        assertTrue(screen().contains("(icon_plugoff)"));
        for (int on : new int[]{1, 0}) {
            tap("right", 1);
            for (Device d : devices) {
                assertTrue(reaches(d, "switch", on));
            }
            waitSeconds(1);
            assertTrue(screen().contains(on == 0 ? "(icon_plugoff)" : "(icon_operating)"));
        }
    }

    @Test
    public void lightCommandsReachEveryLight() throws Exception {
        List<Device> devices = loginToGroups(account(Devices.CT_LIGHT));
        Device colour = devices.get(2), ct = devices.get(3);
        groupWith("Lights", 2, 3);
        back();
        settle();
        tap("content", 1);
        settle();
        assertTrue(top() instanceof GroupControlLightActivity);

        // Cleared so only this touch's commands are checked.
        colour.received.clear();
        exec("touch hsvcircle 0.2 0.5");
        waitSeconds(1);
        assertTrue(colour.received.toString().contains("\"mode\":0"));
        assertNotEquals("[255,255,255]", colour.getState().get("rgb").toString());
        tap("decrease_progress", 1);
        assertTrue(reaches(colour, "bri", 252));
        // switchbg sets the colour light to mode 1 and the colour-temperature light to brightness
        // 99.
        tap("switchbg", 1);
        assertTrue(reaches(colour, "mode", 1));
        assertTrue(reaches(ct, "brightness", 99));
        // A touch near the right of the circle raises the colour-temperature light's ratio above
        // 50.
        exec("touch hsvcircle 0.9 0.5");
        waitSeconds(1);
        assertTrue(ct.getState().optInt("ratio") > 50);

        // switchof toggles every light, first off and then back on.
        tap("switchof", 1);
        assertTrue(reaches(colour, "switch", 0));
        assertTrue(reaches(ct, "switch", 0));
        tap("switchof", 1);
        assertTrue(reaches(colour, "switch", 1));
        assertTrue(reaches(ct, "switch", 1));
    }

    /** Ticks exactly the weekdays of the mask in the open day list (row 0 = Sunday). */
    static void chooseDays(int mask) {
        // Row index equals bit index, and the tick is read from dialog_stat's background. Only
        // rows whose state differs are tapped, so any starting ticks are fine; mask 0b11 ends with
        // Sunday and Monday ticked.
        for (int day = 0; day < 7; day++) {
            boolean ticked = "dialog_selected".equals(art(find("dialog_stat").get(day).getBackground()));
            if (ticked != ((mask & 1 << day) != 0)) {
                item("dialog_list", day);
            }
        }
        tap("confirm", 1);
        settle();
    }

    @Test
    public void scheduleStoredInUtcSentToMembersAndGroupOffline() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The class has no @After, so the finally block restores the zone itself.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+10:00"));
        try {
            List<Device> devices = loginToGroups(account());
            groupWith("Kitchen", 0, 2);
            tap("schedule", 1);
            settle();
            tap("add", 1);
            settle();
            tap("weeks_row", 1);
            settle();
            chooseDays(0b11);
            assertEquals("08:00", text("on_time"));
            tap("save", 1);
            waitSeconds(2);
            // each member gets it in local time; the group keeps it in UTC: 22:00 of the day before (Saturday, Sunday)
            for (Device d : new Device[]{devices.get(0), devices.get(2)}) {
                JSONObject s = d.getState().getJSONArray("schedule").getJSONObject(0);
                // Members get the schedule in local time: 08:00 on Sunday and Monday.
                assertEquals(8, s.getInt("start_h"));
                assertEquals(0b11, s.getInt("start_w"));
            }
            // The heater plug is not a member and gets no schedule.
            assertFalse(devices.get(1).getState().getJSONArray("schedule").length() > 0);
            int groupId = ((GroupScheduleActivity) top()).groupId;
            ScheduleInfo stored = BaseActivity.database.getSchedules(groupId).get(0);
            // At GMT+10, 08:00 local is 22:00 UTC on the day before, so Sunday and Monday become
            // Saturday and Sunday, which is 0b1000001.
            assertEquals(22, stored.startHour);
            assertEquals(0b1000001, stored.startWeek);
            assertTrue(text("schedule_time").startsWith("08:00"));
            assertEquals("Sun Mon", text("weeks"));

            // With both members offline after a reboot, opening the schedule shows the
            // group_offonline dialog and stays on the settings screen.
            Devices.setOnline(devices.get(0).serial, false);
            Devices.setOnline(devices.get(2).serial, false);
            boot();
            waitSeconds(7.5);
            tap("plug_list", 1);
            waitSeconds(1.5);
            tap("tab_group", 1);
            settle();
            tap("setting", 1);
            settle();
            tap("schedule", 1);
            settle();
            assertTrue(top() instanceof GroupSettingActivity);
            assertTrue(dialogShows(R.string.group_offonline));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void timerReachesEveryMember() throws Exception {
        List<Device> devices = loginToGroups(account());
        groupWith("Kitchen", 0, 2);
        tap("timer", 1);
        settle();
        type("timer_minute", "5");
        tap("start", 1);
        assertTrue(reaches(devices.get(0), "action", 1));
        assertTrue(reaches(devices.get(2), "action", 1));
        waitSeconds(1);
        for (Device d : new Device[]{devices.get(0), devices.get(2)}) {
            // A 5-minute timer leaves more than 290 of its 300 s after the waits; the non-member
            // keeps 0.
            assertTrue(d.getState().getInt("timer") > 290);
        }
        assertEquals(0, devices.get(1).getState().getInt("timer"));
        assertNull(dialog());
    }

    @Test
    public void recycledGroupRowShowsItsOwnState() {
        List<GroupDevice> groups = new ArrayList<>();
        // The loop runs count 2, 1, 0, so the list holds them in that order.
        for (int count = 2; count >= 0; count--) {   // some members offline, all online, no members
            GroupDevice g = new GroupDevice();
            g.count = count;
            g.hasMembers = count > 0;
            g.setMembers(g.hasMembers ? Map.of("serial", "member") : Map.of());
            groups.add(g);
        }
        groups.get(1).switchSent = true;   // its switch sent and not yet answered
        GroupMenuAdapter adapter = new GroupMenuAdapter(RuntimeEnvironment.getApplication(), groups, 1080);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // One row view is reused for every position, so each getView must reset what the previous
        // group set. The warning shown for position 0 must hide for 1, and must hide again going
        // from 0 to 2.
        View row = adapter.getView(0, null, parent);
        View warning = row.findViewById(R.id.device_warning), sending = row.findViewById(R.id.send_msg);
        assertEquals(View.VISIBLE, warning.getVisibility());
        adapter.getView(1, row, parent);
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals("icon_activated", art(((ImageView) row.findViewById(R.id.device_state)).getDrawable()));
        adapter.getView(2, row, parent);
        assertEquals(View.INVISIBLE, sending.getVisibility());
        adapter.getView(0, row, parent);
        adapter.getView(2, row, parent);
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void dayMaskMovesAcrossMidnight() {
        // nextDays rotates the seven bits left, with bit 6 wrapping to bit 0; previousDays rotates
        // them right, so 0b0010101 and 0b0101010 map to each other.
        assertEquals(0b0000001, AddGroupScheduleActivity.nextDays(0b1000000));
        assertEquals(0b1000000, AddGroupScheduleActivity.previousDays(0b0000001));
        assertEquals(0b0101010, AddGroupScheduleActivity.nextDays(0b0010101));
        assertEquals(0b0010101, AddGroupScheduleActivity.previousDays(0b0101010));
        assertEquals(0b1111111, AddGroupScheduleActivity.nextDays(0b1111111));
    }

    @Test
    public void groupNameChecks() {
        loginToGroups(account());
        tap("add_group", 1);
        settle();
        String[] names = {"", "ab", "drop table"};
        int[] messages = {R.string.not_empty, R.string.enter_group_message, R.string.contain_sql_keyword};
        // Names are checked in order: empty gives not_empty, "ab" gives enter_group_message, and
        // "drop table" gives contain_sql_keyword. Confirm must be disabled for every name after
        // the empty one.
        for (int i = 0; i < names.length; i++) {
            type("name_edit", names[i]);
            assertFalse(i > 0 && view("confirm", 1).isEnabled());
            exec("ime name_edit");
            assertTrue(names[i], dialogShows(messages[i]));
            tap("confirm_btn", 1);
        }
        type("name_edit", "A very long group name");
        // The field keeps only the first 17 characters, and no group is created.
        assertEquals("A very long group", text("name_edit"));
        assertTrue(view("confirm", 1).isEnabled());
        assertTrue(BaseActivity.database.getGroups().isEmpty());
    }
}
