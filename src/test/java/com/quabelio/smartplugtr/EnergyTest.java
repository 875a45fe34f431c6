/*
 * Drives the app under Robolectric against CloudServer, Devices and Energy to check energy totals,
 * charts, cost settings, the e-mailed report, thresholds, notification history, location and the
 * test screen. Most tests start with logIn, which boots the phone, registers a unique account and
 * opens the device list. Helpers then find rows, type keys and compute expected counter deltas
 * from Energy, so each assertion compares the app's text with an APP-formatted value. Tests that
 * change the default zone or locale depend on restoreZone running after each one.
 * CloudServer.requests is shared across steps, so every request check comes right after a clear.
 */
package com.quabelio.smartplugtr;

import static com.quabelio.smartplugtr.Phone.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.CloudServer;
import cloud.Device;
import cloud.Devices;
import cloud.Energy;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.gcm.GcmListenerService;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.view.SideBar;

import digimagus.quabelio.acplug.R;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Energy summary, cost, e-mailed report, thresholds, notifications, location and the test screen, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnergyTest {
    /**
     * Captured once at class load, before any test changes them, so restoreZone always puts back
     * the JVM's starting values.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    static final Locale LOCALE = Locale.getDefault();
    /** A zone east of UTC without summer time. */
    static final TimeZone EAST = TimeZone.getTimeZone("GMT+08:00");
    /**
     * Matches the app's number style: at most two decimals and no trailing zeros, so 1.50 prints
     * as "1.5" and 2.0 as "2". Its symbols come from the locale in effect when the class loads, so
     * later Locale.setDefault calls do not change it.
     */
    static final DecimalFormat APP = new DecimalFormat("#.##");
    /**
     * Set by logIn; device() searches its device list by name.
     */
    CloudServer.Account account;

    /**
     * Runs after every test, failed ones included, so a test that left the zone at GMT+8 or the
     * locale at German cannot affect the next test.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
        Locale.setDefault(LOCALE);
    }

    /**
     * Reads a string resource, so dialog and toast checks compare against the app's own wording
     * rather than a copied literal.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A fresh account logged in on a started phone, its device list open. */
    void logIn() {
        boot();
        // nanoTime makes each address unique, so repeated registrations in one JVM never collide.
        String email = "energy" + System.nanoTime() + "@example.com";
        account = CloudServer.register(email, "secret1", email);
        // Waits out the start-up before the login fields are typed.
        waitSeconds(3.2);
        type("login_email", email);
        type("login_psw", "secret1");
        tap("login", 1);
        // waitFor returns false after 10 s, and assertTrue then fails the test at the step that
        // stalled.
        assertTrue(waitFor("Plugs", 10));
        tap("Plugs", 1);
        assertTrue(waitFor("Heater plug", 10));
    }

    Device device(String name) {
        for (Device d : account.devices) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        // An unknown name throws instead of returning null, so a misspelled device fails at the
        // lookup rather than later.
        throw new IllegalArgumentException(name);
    }

    /** Taps view name in the device list row of the device called title. */
    static void tapRow(String title, String name) {
        // Titles come back in list order, so index i pairs with the (i + 1)th view called name
        // because tap counts from 1; this relies on each row holding one title and one such view.
        List<View> titles = find("title");
        for (int i = 0; i < titles.size(); i++) {
            if (title.equals(String.valueOf(((TextView) titles.get(i)).getText()))) {
                tap(name, i + 1);
                settle();
                return;
            }
        }
        fail("no row " + title);
    }

    /** Keys typed one by one, each through the field's input filters. */
    static void keys(String name, String text) {
        EditText e = (EditText) view(name, 1);
        e.requestFocus();
        // Clears the field first so the keys replace the old value instead of adding to it.
        e.setText("");
        for (char c : text.toCharArray()) {
            // Appending one char at a time sends each key through the field's filters, so a
            // rejected key is dropped on its own; "0.5000001" loses its seventh decimal and ends
            // as "0.500000".
            e.getText().append(c);
        }
    }

    /** The stand-in's energy counter change between two local midnights, in 1/10000 kWh. */
    static double units(Device d, Calendar from, Calendar to) {
        // Energy.energy is a running counter at a moment, so the difference is what was used in
        // between. At 1500 W one hour is 1.5 kWh, which is 15000 units.
        return Energy.energy(d, to.getTimeInMillis()) - Energy.energy(d, from.getTimeInMillis());
    }

    /**
     * Calendar.getInstance uses the default zone, so after TimeZone.setDefault(EAST) this gives
     * GMT+8 midnights. The time fields are zeroed before the day shift, so the result stays on a
     * midnight.
     */
    static Calendar midnight(int addDays) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, addDays);
        return c;
    }

    /** Job 1: today's and this month's energy and cost, all eight charts, paging by swipe. */
    @Test
    public void summaryShowsEnergyCostAndEveryChart() {
        logIn();
        Device heater = device("Heater plug");
        // The price goes straight into the app's cached DeviceInfo, so the summary prices energy
        // at 0.4 without a settings round trip.
        BaseActivity.devices.get(heater.serial).setPrice(0.4);
        // Three days of 1500 W history ensures both today and the month have readings, whatever
        // the time of day.
        Energy.setHistory(heater, System.currentTimeMillis() - 3 * 86400000L, 1500);
        tapRow("Heater plug", "content");
        assertTrue(top() instanceof SummaryActivity);
        SummaryActivity s = (SummaryActivity) top();
        waitSeconds(3);
        double today = units(heater, midnight(0), midnight(1));
        Calendar first = midnight(0);
        // Setting DATE to 1 keeps the zeroed time, which gives local midnight on the 1st of this
        // month.
        first.set(Calendar.DATE, 1);
        double month = units(heater, first, midnight(1));
        // Units are divided by 10000 to get kWh, and cost is kWh times the price. For example,
        // 90000 units shows "9" and costs 9 × 0.4 = "3.6".
        assertEquals(APP.format(today / 10000), text("todayPower"));
        assertEquals(APP.format(today * 0.4 / 10000), text("todayCost"));
        assertEquals(APP.format(month / 10000), text("totalPower"));
        assertEquals(APP.format(month * 0.4 / 10000), text("totalCost"));
        assertEquals(APP.format(Energy.onTime(heater, midnight(1).getTimeInMillis())
                - Energy.onTime(heater, first.getTimeInMillis())), text("totalOn"));

        // hour view: the newest hour (slot 7) is drawn, ten-minute buckets of 1500 W = 2500 units
        assertEquals(7, s.hourIndex);
        assertEquals(2500.0, s.chartSeries.get(6).values().iterator().next(), 1);
        // A left-to-right drag pages the hour chart back by one hour, from slot 7 to slot 6.
        exec("drag lineChart 0.1 0.5 0.9 0.5");
        assertEquals(6, s.hourIndex);
        assertEquals(7, s.yValues.size());
        // That earlier hour is fully covered by the history, so each of its first six ten-minute
        // values is 1500 W × 1/6 h = 2500 units.
        assertEquals(Arrays.asList(2500.0, 2500.0, 2500.0, 2500.0, 2500.0, 2500.0), s.xLabels.subList(0, 6));
        // Every tab must finish loading, hide the loading view, have a positive maximum and
        // actually draw its line.
        for (String tab : new String[]{"day", "wk", "mth", "mth3", "mth6", "yr1", "yr2"}) {
            tap(tab, 1);
            waitSeconds(1.5);
            assertFalse(tab, s.xLabels.isEmpty());
            assertEquals(tab, View.GONE, s.loadingLayout.getVisibility());
            assertTrue(tab, s.maxValue > 0);
            assertTrue(tab, drawsLine(s.chartView));
        }
        // The loop ends on yr2. Its 24 points are months, and the newest must equal this month's
        // counter delta to within 1 unit.
        assertEquals(24, s.yValues.size());
        assertEquals(month, (double) s.xLabels.get(s.xLabels.size() - 1), 1);
    }

    /** True when the chart's drawing holds pixels of its line's colour. */
    static boolean drawsLine(View chart) {
        // The bitmap takes the chart's laid-out size. A chart with zero width or height makes
        // createBitmap throw instead of returning false.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        chart.draw(new android.graphics.Canvas(b));
        // Only exact ARGB matches count, so blended edge pixels are ignored. One fully coloured
        // pixel is enough.
        int green = android.graphics.Color.parseColor("#00DB2E");
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) == green) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Job 2: a price (at most six decimals) and a country from the picker; the summary's cost follows. */
    @Test
    public void costFollowsPriceAndPickedCurrency() {
        logIn();
        Device heater = device("Heater plug");
        // 36 minutes of history give today some energy even just after midnight.
        Energy.setHistory(heater, System.currentTimeMillis() - 36 * 60000L, 1500);
        tapRow("Heater plug", "setting");
        tap("cost", 1);
        // The cost screen opens on Germany with EUR before anything is picked.
        assertTrue(waitFor("Germany", 5));
        assertEquals("EUR", text("currencyNO"));
        tap("countryNO", 1);
        settle();
        // The touch lands at the vertical centre of J's band on the side bar. If J were at index 9
        // of 26 letters, that is y = 9.5 / 26 ≈ 0.365.
        int j = Arrays.asList(SideBar.letters).indexOf("J");
        touch(view("sidrbar", 1), 0.5f, (j + 0.5f) / SideBar.letters.length, 0.5f, (j + 0.5f) / SideBar.letters.length);
        // The first country shown after the jump must start with J, which proves the list
        // scrolled; its currency is kept to check the save.
        String country = text("country"), currency = text("currency");
        assertTrue(country, country.startsWith("J"));
        // Picks the list position that holds the row being shown, so the chosen country is exactly
        // the one read above.
        item("listView", ((android.widget.AdapterView<?>) view("listView", 1)).getPositionForView(view("country", 1)));
        settle();
        assertEquals(country, text("countryNO"));
        assertEquals(currency, text("currencyNO"));
        keys("cost", "0.5000001");
        assertEquals("0.500000", text("cost"));
        tap("save", 1);
        settle();
        // Saving closes the cost screen and returns to the device settings.
        assertTrue(top() instanceof DeviceSettingsActivity);
        back();
        settle();
        tapRow("Heater plug", "content");
        waitSeconds(2.5);
        double today = units(heater, midnight(0), midnight(1));
        // Both the currency and the cost at the new 0.5 price must carry through to the summary.
        assertEquals(currency, text("currency"));
        assertEquals(APP.format(today * 0.5 / 10000), text("todayCost"));
    }

    /** Job 3: the monthly report e-mailed; a bad address gets its message. */
    @Test
    public void exportMailsMonthlyReport() {
        logIn();
        Device plug = device("Desk lamp plug");
        DeviceInfo info = BaseActivity.devices.get(plug.serial);
        info.setPrice(0.3);
        info.setCurrency("CHF");
        tapRow("Desk lamp plug", "setting");
        tap("export", 1);
        settle();
        // An address without a domain is refused with the email_illegal dialog, which confirm_btn
        // dismisses.
        type("email", "someone@");
        tap("send_email", 1);
        assertTrue(screen().contains(str(R.string.email_illegal)));
        tap("confirm_btn", 1);
        // Cleared here so that index 0 below is this send's request, not an earlier one.
        CloudServer.requests.clear();
        type("email", "someone@example.com");
        type("enter_month", "11");
        // The keyboard action on the e-mail field sends the request.
        exec("ime email");
        waitSeconds(1);
        Map<String, String> p = CloudServer.requests("/v1/datastats").get(0).params;
        assertEquals(plug.uuid, p.get("devuuid"));
        assertEquals("0.3", p.get("uprice"));
        assertEquals("CHF", p.get("engcy"));
        // tzone is the whole-hour offset from integer division. For example, GMT+5:30 is 19800000
        // ms / 3600000 = 5.
        assertEquals(String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000), p.get("tzone"));
        assertEquals("11", p.get("imonth"));
        // The newest report is the last one added.
        Energy.Report r = Energy.reports.get(Energy.reports.size() - 1);
        assertEquals("someone@example.com", r.to);
        assertTrue(r.month, r.month.endsWith("-11"));
        assertTrue(top() instanceof DeviceSettingsActivity);
    }

    /** Job 4: thresholds and their switches reach the plug and are read back. */
    @Test
    public void thresholdsReachPlugAndReadBack() {
        logIn();
        Device heater = device("Heater plug");
        BaseActivity.devices.get(heater.serial).setPrice(0.5);
        // Waits up to 10 s (100 × 0.1 s) for the app to learn the plug's IP before the
        // notification screen opens.
        for (int i = 0; i < 100 && BaseActivity.devices.get(heater.serial).getIp() == null; i++) {
            waitSeconds(0.1);
        }
        tapRow("Heater plug", "setting");
        tap("notification", 1);
        settle();
        // Opening the screen sends querystatus 6, and a plug with no thresholds shows 0.00.
        assertEquals("0.00", text("notificaiton_kwh"));
        assertTrue(heater.received.toString().contains("\"querystatus\":6"));
        type("notificaiton_kwh", "1.5");
        type("loading_over", "100");
        tap("consumption_enable", 1);
        tap("notificaton_save", 1);
        waitSeconds(1);
        JSONObject th = heater.getState().optJSONObject("threshold");
        // 1.5 kWh is stored as 15000 units and the load of 100 as 10000; only consumption_enable
        // was ticked, so overload_enable stays 0.
        assertEquals(15000, th.optDouble("consumption"), 0.001);
        assertEquals(10000, th.optDouble("overload"), 0.001);
        assertEquals(1, th.optInt("consumption_enable"));
        assertEquals(0, th.optInt("overload_enable"));
        // the plug's 0x82 reply closes the screen
        assertTrue(top() instanceof DeviceSettingsActivity);
        tap("notification", 1);
        settle();
        // Reopening reads the thresholds back from the plug: 15000 units shows as "1.50" and 10000
        // as "100.00".
        assertEquals("1.50", text("notificaiton_kwh"));
        assertEquals("100.00", text("loading_over"));
        assertTrue(screen().contains("consumption_enable [x]"));
        assertTrue(screen().contains("overload_enable [ ]"));
    }

    /** Job 5: the stand-in's events listed with text and local time; the new-message badge clears. */
    @Test
    public void notificationHistoryListsEventsAndClearsBadge() throws Exception {
        // The event history is shown in GMT+8, so the UTC timestamp added below moves eight hours
        // forward.
        TimeZone.setDefault(EAST);
        logIn();
        Device heater = device("Heater plug");
        tapRow("Heater plug", "content");
        account.events.add(new JSONObject().put("uuid", heater.uuid).put("devtype", "150002100301").put("msgtype", "4")
                .put("msgbody", "Heater plug:2.0 kWh today").put("timestamp", "2016-03-05T22:10:00.000"));
        heater.change("threshold", new JSONObject("{\"consumption\":0,\"overload\":100,\"consumption_enable\":0,\"overload_enable\":1}"));
        // The threshold enables overload at 100, and the switch is turned on for 1.5 s and then
        // off again.
        Devices.setSwitch(heater.serial, true);
        waitSeconds(1.5);
        Devices.setSwitch(heater.serial, false);
        Bundle push = new Bundle();
        push.putString("message", "Heater plug: over load");
        // The push message sets the new-message flag behind the More tab's badge.
        Robolectric.buildService(GcmListenerService.class).create().get().onMessageReceived("/topics/events", push);
        back();
        settle();
        tap("tab_more", 1);
        settle();
        assertTrue(find("newmsg").size() == 1);
        tap("notification", 1);
        waitSeconds(1.5);
        List<String> names = texts("notification_name"), msgs = texts("notification_msg"), dates = texts("notification_date");
        assertEquals(Arrays.asList("Heater plug", "Heater plug"), names);
        assertEquals(Arrays.asList("Over usage!", "Over load!"), msgs);
        for (View icon : find("notification_icon")) {
            assertEquals("icon_plug", art(((ImageView) icon).getDrawable()));
        }
        // The added event's 22:10 UTC becomes 06:10 at GMT+8, which crosses midnight into the next
        // day.
        assertEquals("2016-03-06 06:10:00", dates.get(0));
        // Opening the history clears AppState.hasNewMessage, and going back must remove the badge.
        assertFalse(AppState.hasNewMessage);
        back();
        settle();
        assertTrue(find("newmsg").isEmpty());
    }

    /**
     * Collects the text of every view with that name, in the order find returns them.
     */
    static List<String> texts(String name) {
        List<String> out = new ArrayList<>();
        for (View v : find(name)) {
            out.add(String.valueOf(((TextView) v).getText()));
        }
        return out;
    }

    /** Job 6: located from the phone's position, an address searched and picked, shown on More, cleared. */
    @Test
    public void locationFromPhoneSearchPickAndClear() {
        logIn();
        tap("tab_more", 1);
        settle();
        tap("location", 1);
        // Reverse geocoding the phone's position shows country, state and city run together.
        assertTrue(waitFor("GermanyBerlinBerlin", 5));
        type("edit_location", "Paris");
        tap("save", 1);
        assertTrue(waitFor("Paris, France", 5));
        // The first search result is picked and confirmed, which returns to MainActivity with the
        // address shown.
        item("dialog_list", 0);
        tap("confirm", 1);
        settle();
        assertTrue(top() instanceof MainActivity);
        assertEquals("Paris, France", text("location_txt"));
        tap("location", 1);
        settle();
        assertEquals("Paris, France", text("edit_location"));
        // Emptying the field and saving asks for confirmation, after which the location text on
        // More is blank.
        type("edit_location", "");
        tap("save", 1);
        tap("confirm_btn", 1);
        settle();
        assertTrue(top() instanceof MainActivity);
        assertEquals("", text("location_txt"));
    }

    /** Job 7: the test screen's save logs the BSSID of the phone's Wi-Fi. */
    @Test
    public void testScreenLogsWifiBssid() {
        // No login is needed; the test screen is opened directly after boot.
        boot();
        open(new Intent(RuntimeEnvironment.getApplication(), com.quabelio.TestActivity.class));
        tap("save", 1);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestActivity")) {
            // The |= lets any matching log entry count, whatever else the tag logged.
            logged |= item.msg.equals("getBSSID: " + BSSID);
        }
        assertTrue(logged);
    }

    // ---------- rules ----------

    /** Today and this month are counter deltas between local midnights (sent as UTC), shown in kWh, cost and hours on. */
    @Test
    public void totalsAreCounterDeltasBetweenLocalMidnightsEastOfUtc() {
        TimeZone.setDefault(EAST);
        logIn();
        Device lamp = device("Desk lamp plug");
        BaseActivity.devices.get(lamp.serial).setPrice(2);
        // Forty days of history covers the whole month, so the month total starts at the 1st.
        Energy.setHistory(lamp, System.currentTimeMillis() - 40 * 86400000L, 40);
        // Cleared so that only the summary's getrawdata requests are collected.
        CloudServer.requests.clear();
        tapRow("Desk lamp plug", "content");
        waitSeconds(2.5);
        List<String> ends = new ArrayList<>();
        for (CloudServer.Request r : CloudServer.requests("/v1/getrawdata/" + lamp.uuid)) {
            ends.add(r.params.get("t_end"));
        }
        // The pattern hard-codes ".00Z", so the t_end values must be whole seconds.
        DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.00Z'");
        LocalDate day = ZonedDateTime.now(ZoneOffset.ofHours(8)).toLocalDate();
        // The four ends, in order, are today, tomorrow, the 1st and the last second of the month,
        // each a GMT+8 midnight minus 8 h. For example, local 00:00 is sent as 16:00 UTC on the
        // day before.
        assertEquals(Arrays.asList(
                iso.format(day.atStartOfDay().minusHours(8)),
                iso.format(day.plusDays(1).atStartOfDay().minusHours(8)),
                iso.format(day.withDayOfMonth(1).atStartOfDay().minusHours(8)),
                iso.format(day.withDayOfMonth(1).plusMonths(1).atStartOfDay().minusHours(8).minusSeconds(1))), ends);
        double today = units(lamp, midnight(0), midnight(1));
        Calendar first = midnight(0);
        first.set(Calendar.DATE, 1);
        // The first of next month minus one second is the month's last second, matching the fourth
        // request's end.
        Calendar last = midnight(0);
        last.set(Calendar.DATE, 1);
        last.add(Calendar.MONTH, 1);
        last.add(Calendar.SECOND, -1);
        double month = units(lamp, first, last);
        assertEquals(APP.format(today / 10000), text("todayPower"));
        assertEquals(APP.format(today * 2 / 10000), text("todayCost"));
        assertEquals(APP.format(Energy.onTime(lamp, midnight(1).getTimeInMillis()) - Energy.onTime(lamp, midnight(0).getTimeInMillis())),
                text("todayOn"));
        assertEquals(APP.format(month / 10000), text("totalPower"));
        assertEquals(APP.format(month * 2 / 10000), text("totalCost"));
        // the six-month chart starts on the 1st, five months back, at local midnight
        CloudServer.requests.clear();
        tap("mth6", 1);
        waitSeconds(1);
        // Starting on the 1st five months back gives six months including the current one.
        assertEquals(iso.format(day.withDayOfMonth(1).minusMonths(5).atStartOfDay().minusHours(8)),
                CloudServer.requests("/v1/getdatastats/" + lamp.uuid).get(0).params.get("t_begin"));
    }

    /** Readings (UTC tms) go into local-time buckets: ten minutes (first hour padded from :00), hour, day, month. */
    @Test
    public void readingsFallIntoLocalBuckets() {
        TimeZone.setDefault(EAST);
        logIn();
        tapRow("Desk lamp plug", "content");
        waitSeconds(1.5);
        SummaryActivity s = (SummaryActivity) top();
        // ten-minute buckets: a first reading at 14:15 local pads 14:00 and 14:10 (one ahead of now,
        // so that the slots filled up to now, keyed by the time of day only, don't wrap onto it)
        post(s, 1, "[{\"tms\":\"2099-03-05T06:15:00.000Z\",\"enp\":7}]");
        // The keys keep insertion order, which is why their first three can be compared as a list.
        List<String> keys = new ArrayList<>(s.hourlyData.keySet());
        assertEquals(Arrays.asList("14:00", "14:10", "14:15"), keys.subList(0, 3));
        assertEquals(Arrays.asList(0.0, 0.0, 7.0), new ArrayList<>(s.hourlyData.values()).subList(0, 3));
        // hours: both readings of 22:xx UTC are the next local day's 06:00 bucket, the later one kept
        post(s, 2, "[{\"tms\":\"2016-03-05T22:00:00.000Z\",\"enp\":3},{\"tms\":\"2016-03-05T22:30:00.000Z\",\"enp\":4}]");
        // 22:00 and 22:30 UTC are 06:00 and 06:30 local on the next day, so both fall into the
        // 06:00 bucket and the later value, 4, overwrites 3.
        assertEquals(4.0, s.dayData.get("2016-03-06/06:00"), 0);
        // days and months
        post(s, 3, "[{\"tms\":\"2016-03-05T16:00:00.000Z\",\"enp\":5}]");
        // 16:00 UTC is local midnight of the next day, so the reading counts for that day in the
        // week data.
        assertEquals(5.0, s.weekData.get("03-6"), 0);
        post(s, 7, "[{\"tms\":\"2016-02-29T16:00:00.000Z\",\"enp\":9}]");
        // 16:00 UTC on the last day of February is local midnight on the 1st of March, so it
        // counts for month 3.
        assertEquals(9.0, s.yearData.get("2016-3"), 0);
        // a reply that fails to parse (no fractions) ends the loading view; the year view redraws
        tap("yr1", 1);
        waitSeconds(1.5);
        // For each of views 1, 2 and 7, the loading view is forced visible, and a tms without
        // fractions must still hide it.
        for (int view : new int[]{1, 2, 7}) {
            s.loadingLayout.setVisibility(View.VISIBLE);
            post(s, view, "[{\"tms\":\"2016-03-05T22:00:00Z\",\"enp\":3}]");
            assertEquals(View.GONE, s.loadingLayout.getVisibility());
        }
    }

    /** A stats reply as SummaryStatsFetchTask hands it on: what = the view, obj = the body. */
    static void post(SummaryActivity s, int view, String body) {
        // what picks the view and obj is the JSON body; settle runs the handler so the data is in
        // place before the asserts.
        s.uiHandler.obtainMessage(view, body).sendToTarget();
        settle();
    }

    /** kWh and cost convert both ways with the price: read back, after editing either box; in a decimal comma locale. */
    @Test
    public void kwhAndCostConvertWithPrice() throws Exception {
        // The German locale uses a decimal comma, while the shown values below still use dots.
        Locale.setDefault(Locale.GERMANY);
        logIn();
        Device heater = device("Heater plug");
        BaseActivity.devices.get(heater.serial).setPrice(0.5);
        // A consumption of 20000 units shows as 2.00 kWh, and an overload of 250 as 2.50.
        heater.change("threshold", new JSONObject("{\"consumption\":20000,\"overload\":250,\"consumption_enable\":1,\"overload_enable\":1}"));
        tapRow("Heater plug", "setting");
        // the shown price saves unchanged
        tap("cost", 1);
        assertTrue(waitFor("Germany", 5));
        tap("save", 1);
        settle();
        assertTrue(top() instanceof DeviceSettingsActivity);
        tap("notification", 1);
        assertTrue(waitFor("2.00", 5));
        // At price 0.5, 2 kWh costs 1.0, and after typing 3 kWh the cost becomes 3 × 0.5 = 1.50.
        assertEquals("1.0", text("notificaiton_cost"));
        assertEquals("2.50", text("loading_over"));
        type("notificaiton_kwh", "3");
        exec("ime notificaiton_kwh");
        assertEquals("1.50", text("notificaiton_cost"));
        // rb2 switches editing to the cost box, so 2 / 0.5 gives 4.00 kWh.
        tap("rb2", 1);
        type("notificaiton_cost", "2");
        exec("ime notificaiton_cost");
        assertEquals("4.00", text("notificaiton_kwh"));
        // an emptied box converts nothing, and a save with an empty kWh box sends nothing
        type("notificaiton_cost", "");
        exec("ime notificaiton_cost");
        assertEquals("4.00", text("notificaiton_kwh"));
        tap("rb1", 1);
        type("notificaiton_kwh", "");
        exec("ime notificaiton_kwh");
        tap("notificaton_save", 1);
        settle();
        // The save with an empty kWh box sends no threshold command at all.
        assertFalse(heater.received.toString().contains("threshold"));
    }

    /** Geocoder answers: reverse (joined names, country and currency), none near, forward with no result. */
    @Test
    public void geocoderAnswers() {
        logIn();
        // Tokyo's coordinates make the cost screen default to Japan and JPY.
        locate(35.6762, 139.6503);
        tapRow("Desk lamp plug", "setting");
        tap("cost", 1);
        assertTrue(waitFor("Japan", 5));
        assertEquals("JPY", text("currencyNO"));
        tap("cancel", 1);
        settle();
        back();
        settle();
        tap("tab_more", 1);
        settle();
        tap("location", 1);
        assertTrue(waitFor("JapanTokyoTokyo", 5));
        // No address exists near (0, 0), so fetching the location shows the get_location_fail
        // toast.
        locate(0, 0);
        ShadowToast.reset();
        tap("getlocation", 1);
        waitSeconds(1.5);
        assertEquals(str(R.string.get_location_fail), ShadowToast.getTextOfLatestToast());
        // A forward search with no result shows no_anywhere; confirming keeps the typed text as
        // the location.
        type("edit_location", "Atlantis");
        tap("save", 1);
        assertTrue(waitFor(str(R.string.no_anywhere), 5));
        tap("confirm_btn", 1);
        settle();
        assertEquals("Atlantis", text("location_txt"));
    }
}
