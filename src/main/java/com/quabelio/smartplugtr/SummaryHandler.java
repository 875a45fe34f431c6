/*
 * Turns messages posted to the summary screen into UI updates. The what code picks the task:
 * showing today's and this month's energy and cost totals, checking the account after
 * registration, or parsing JSON arrays of readings into per-period maps held on SummaryActivity
 * and redrawing chartView from them. Every record carries an "enp" energy value and a "tms"
 * timestamp; the timestamp is cut at its first '.', parsed with dateTimeFormat and shifted by
 * getUtcOffsetHours() before it becomes a map key. A message whose arg2 is 2 carries a page index
 * in obj instead of data. Each chart case rebuilds the shared yValues and xLabels lists and draws
 * only when SummaryActivity.viewMode matches that case.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import digimagus.quabelio.acplug.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own apart from the activity. Every message reads and writes that
 * activity's fields directly, on the looper this handler was created on, because it uses the
 * no-argument Handler constructor.
 */
class SummaryHandler extends Handler {
    /**
     * Every branch dereferences this, so it must be non-null from construction onward.
     */
    final SummaryActivity activity;

    SummaryHandler(SummaryActivity summaryActivity) {
        this.activity = summaryActivity;
    }

    /**
     * Dispatches on msg.what in two levels. Codes 9, 16, 17 and 18 update labels or dialogs and
     * return at once. All other codes first hide dateView and then go to the inner switch, which
     * parses chart data. Each branch ends in a return, so no case falls through into the next.
     */
    @Override
    public void handleMessage(Message msg) {

        // Only case 2 uses this, to remember the date part of the last odd-position hour it shows,
        // so dateView can display it.
        String tempTime2;
        // The outer switch separates the simple display and status codes from the chart codes
        // handled under default.
        switch (msg.what) {
            // Code 9 refreshes the three "today" labels from todayEnergy, todayOnTime and the
            // device price.
            case 9:
                if (this.activity.device != null) {
                    // Stored readings are divided by 10000 before formatting. For example,
                    // todayEnergy of 12345 displays as 1.2345 through priceFormat, and the cost
                    // multiplies by the device price first.
                    this.activity.todayPowerView.setText(String.valueOf(this.activity.priceFormat.format(this.activity.todayEnergy / 10000.0d)));
                    this.activity.todayCostView.setText(String.valueOf(this.activity.priceFormat.format((this.activity.todayEnergy * this.activity.device.getPrice()) / 10000.0d)));
                    // On-time is formatted as stored, without the division by 10000 applied to
                    // energy and cost.
                    this.activity.todayOnView.setText(String.valueOf(this.activity.priceFormat.format(this.activity.todayOnTime)));
                    return;
                }
                // With no device there is no price to use, so the today labels keep their previous
                // text.
                return;
            // Code 16 works the same way as code 9, but fills the total labels from monthEnergy
            // and monthOnTime, including the same scaling by 10000.
            case 16:
                if (this.activity.device != null) {
                    this.activity.totalPowerView.setText(String.valueOf(this.activity.priceFormat.format(this.activity.monthEnergy / 10000.0d)));
                    this.activity.totalCostView.setText(String.valueOf(this.activity.priceFormat.format((this.activity.monthEnergy * this.activity.device.getPrice()) / 10000.0d)));
                    this.activity.totalOnView.setText(String.valueOf(this.activity.priceFormat.format(this.activity.monthOnTime)));
                    return;
                }
                return;
            // Code 17 ends registration. registerDialog is dismissed whatever the outcome, and the
            // stored account name and key decide which way to go next.
            case 17:
                this.activity.registerDialog.dismiss();
                // A null or an empty string in either field counts as a failed registration.
                if (this.activity.accountName == null || this.activity.accountKey == null || "".equals(this.activity.accountName) || "".equals(this.activity.accountKey)) {
                    // The failure dialog's negative button uses exitListener and its positive
                    // button uses wifiSettingsListener. Neither hourly load is started on this
                    // path.
                    this.activity.createDialog(this.activity.getString(R.string.tips), this.activity.getString(R.string.register_timeout)).setNegativeButton(R.string.no, this.activity.exitListener).setPositiveButton(R.string.yes, this.activity.wifiSettingsListener).create().show();
                    Log.e("SummaryActivity", "注册失败 ");
                    return;
                }
                // Only when both credentials are present does it go on to loadHourData, which
                // starts the first chart load.
                Log.e("SummaryActivity", "注册成功 ");
                this.activity.loadHourData();
                return;
            // Code 18 reports a missing connection and hides the loading layout, but it leaves
            // summaryLayout's enabled state alone, unlike code 0.
            case 18:
                Toast.makeText(this.activity, this.activity.getString(R.string.sure_connect_internet), Toast.LENGTH_SHORT).show();
                this.activity.loadingLayout.setVisibility(View.GONE);
                return;
            // Every chart code, including 0 and unknown codes, passes through here. dateView is
            // hidden first and is shown again only by the cases that set its text.
            default:
                this.activity.dateView.setVisibility(View.INVISIBLE);
                // Inner codes 1 to 8 each hold one period's data (hour, day, week, month, three
                // months, six months, year, two years). Code 0 is the shared failure path.
                switch (msg.what) {
                    // A failed load (also a reply that fails to parse below) ends the spinner and
                    // swipe hint and re-enables summaryLayout so another load can be triggered.
                    case 0:
                        Toast.makeText(this.activity, "data getting failure", Toast.LENGTH_SHORT).show();
                        this.activity.swipeHint.setVisibility(View.GONE);
                        this.activity.loadingLayout.setVisibility(View.GONE);
                        this.activity.summaryLayout.setEnabled(true);
                        return;
                    // Code 1 rebuilds hourlyData from scratch as ten-minute slots keyed "HH:mm".
                    // It then pads the slots before the first reading and fills the slots after
                    // the last reading up to the current hour, so the chart has a continuous axis.
                    case 1:
                        try {
                            JSONArray array;
                            JSONObject object;
                            String temp;
                            double energy;
                            int size;
                            int temp2;
                            String key;
                            String key2;
                            Calendar gc;
                            // String.valueOf turns a null obj into the text "null", so the "null"
                            // comparison below is what catches a message without a payload.
                            String data = String.valueOf(msg.obj);
                            // With arg2 of 2, or with no payload, nothing is parsed. hourlyData
                            // and chartSeries keep their previous contents, and only the page and
                            // the redraw below change.
                            if (!(msg.arg2 == 2 || data == null || "null".equals(data))) {
                                array = new JSONArray(data);
                                gc = Calendar.getInstance();
                                // Unlike the other periods, the hourly map is cleared before each
                                // parse, so slots from an earlier load never mix with the new
                                // ones.
                                this.activity.hourlyData.clear();
                                // temp2 ends up as the tens digit of the last record's minute. It
                                // stays 0 when there is only one record, because the first record
                                // never sets it.
                                temp2 = 0;
                                for (int i = 0; i < array.length(); i++) {
                                    object = array.getJSONObject(i);
                                    // getDouble and getString throw JSONException when a key is
                                    // missing. The outer catch turns that into a code 0 failure.
                                    energy = object.getDouble("enp");
                                    temp = object.getString("tms");
                                    // A timestamp shaped like "<date>T14:20:05.123" becomes
                                    // "<date> 14:20:05" here. A timestamp without a '.' makes
                                    // indexOf return -1, substring then throws, and the load fails
                                    // through the catch.
                                    temp = temp.replace('T', ' ');
                                    temp = temp.substring(0, temp.indexOf("."));
                                    gc.setTime(this.activity.dateTimeFormat.parse(temp));
                                    // Calendar is lenient by default, so an hour pushed past 23
                                    // rolls the date. For example, 22 plus an offset of 3 gives 01
                                    // on the next day. gc keeps the last record's shifted time
                                    // after the loop ends.
                                    gc.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY) + this.activity.getUtcOffsetHours());
                                    // Keys hold only hour and minute, so readings from different
                                    // days at the same time of day share one key.
                                    key2 = this.activity.twoDigitFormat.format(gc.get(Calendar.HOUR_OF_DAY)) + ":" + this.activity.twoDigitFormat
                                            .format(gc.get(Calendar.MINUTE));
                                    // Only the first record is padded. Every later record is
                                    // stored under its own key without filling gaps between
                                    // records.
                                    if (i == 0) {
                                        // Pad the first hour with zero entries for the earlier ten-minute slots
                                        temp = key2.substring(3, 4);
                                        // The tens digit of the minute decides how many earlier
                                        // slots are zeroed. A first record at 08:35 gives temp "3"
                                        // and stores zeros at 08:00, 08:10, 08:20 and 08:30, then
                                        // the reading at 08:35. A record exactly on a slot, such
                                        // as 08:30, overwrites its own zero padding with the
                                        // reading.
                                        if (temp.equals("0")) {
                                            key = new StringBuffer(key2).replace(3, 5, "00").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            this.activity.hourlyData.put(key2, Double.valueOf(energy));
                                        } else if (temp.equals("1")) {
                                            key = new StringBuffer(key2).replace(3, 5, "00").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "10").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            this.activity.hourlyData.put(key2, Double.valueOf(energy));
                                        } else if (temp.equals("2")) {
                                            key = new StringBuffer(key2).replace(3, 5, "00").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "10").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "20").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            this.activity.hourlyData.put(key2, Double.valueOf(energy));
                                        } else if (temp.equals("3")) {
                                            key = new StringBuffer(key2).replace(3, 5, "00").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "10").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "20").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "30").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            this.activity.hourlyData.put(key2, Double.valueOf(energy));
                                        } else if (temp.equals("4")) {
                                            key = new StringBuffer(key2).replace(3, 5, "00").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "10").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "20").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "30").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "40").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            this.activity.hourlyData.put(key2, Double.valueOf(energy));
                                        } else if (temp.equals("5")) {
                                            key = new StringBuffer(key2).replace(3, 5, "00").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "10").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "20").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "30").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "40").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            key = new StringBuffer(key2).replace(3, 5, "50").toString().trim();
                                            this.activity.hourlyData.put(key, Double.valueOf(0.0d));
                                            this.activity.hourlyData.put(key2, Double.valueOf(energy));
                                        }
                                    } else {
                                        this.activity.hourlyData.put(key2, Double.valueOf(energy));
                                        // Read from the fourth character of "HH:mm", so 14:40
                                        // gives 4. This value drives how many slots are added
                                        // after the loop.
                                        temp2 = Integer.parseInt(key2.substring(3, 4));
                                    }
                                }
                                // An empty array leaves hourlyData empty after the clear, and gc
                                // is still the current time from getInstance, which is what
                                // fillHourlySlots receives.
                                size = this.activity.hourlyData.size();
                                if (size > 0) {
                                    Date now = new Date(System.currentTimeMillis());
                                    // start is the shifted time of the last record. The comparison
                                    // against now keeps a reading from the future from growing
                                    // more slots.
                                    long start = gc.getTimeInMillis();
                                    // Adds 6 - temp2 slots after the last record, reaching the
                                    // start of the next hour. A last record at 14:20 gives four
                                    // slots: 14:30, 14:40, 14:50 and 15:00.
                                    if (now.getTime() > start) {
                                        // Complete the last hour; slots older than ten minutes count as zero
                                        for (int i = 6 - temp2; i > 0; i--) {
                                            // Adding 10 minutes rolls the
                                            // hour and day over as needed, for example 23:50 to
                                            // 00:00.
                                            gc.add(Calendar.MINUTE, 10);
                                            key2 = this.activity.twoDigitFormat.format(gc.get(Calendar.HOUR_OF_DAY)) + ":" + this.activity.twoDigitFormat
                                                    .format(gc.get(Calendar.MINUTE));
                                            // 600000 ms is ten minutes. A slot whose end has
                                            // already passed reads as 0, and a slot still open or
                                            // in the future is marked -1, which the drawing code
                                            // below leaves out of the value list.
                                            if (System.currentTimeMillis() - 600000 > gc.getTimeInMillis()) {
                                                this.activity.hourlyData.put(key2, Double.valueOf(0.0d));
                                            } else {
                                                this.activity.hourlyData.put(key2, Double.valueOf(-1.0d));
                                            }
                                        }
                                    }
                                    // gc now sits on the hour boundary reached above. When that is
                                    // still before now, whole hours of -1 slots are added so the
                                    // axis reaches the current hour.
                                    if (now.getTime() > gc.getTimeInMillis()) {
                                        // Fill the remaining hours up to now with placeholder slots
                                        temp2 = now.getHours();
                                        int i = gc.get(Calendar.HOUR_OF_DAY);
                                        // Handles a gap across midnight. If gc is at 23:00 and now
                                        // is 01:10, temp2 becomes 25, giving 25 - 23 + 1 = 3
                                        // hours.
                                        if (i > temp2) {
                                            temp2 += 24;
                                        }
                                        temp2 -= i;
                                        // The +1 also covers the hour that now is in. gc at 15:00
                                        // and now at 17:25 give 3 hours, that is 18 slots, ending
                                        // at 18:00.
                                        temp2++;
                                        if (temp2 > 0) {
                                            // Six ten-minute steps per hour. Because the keys have
                                            // no date, a slot that wraps onto an existing time
                                            // overwrites that entry with -1.
                                            for (i = temp2 * 6; i > 0; i--) {
                                                gc.add(Calendar.MINUTE, 10);
                                                key2 = this.activity.twoDigitFormat.format(gc.get(Calendar.HOUR_OF_DAY)) + ":" + this.activity.twoDigitFormat
                                                        .format(gc.get(Calendar.MINUTE));
                                                this.activity.hourlyData.put(key2, Double.valueOf(-1.0d));
                                            }
                                        }
                                    }
                                    // Called only after the padding steps, so the series is built
                                    // from the completed slot map.
                                    this.activity.buildChartSeries();
                                } else {
                                    // No records arrived, so the slot layout is produced from the
                                    // current time instead of from readings.
                                    this.activity.fillHourlySlots(gc);
                                }
                                // hourIndex of 0 means no page is chosen yet. After a data load it
                                // defaults to 7, and the arrow logic below treats 7 as the newest
                                // page.
                                if (this.activity.hourIndex == 0) {
                                    this.activity.hourIndex = 7;
                                }
                            } else if (msg.arg2 == 2) {
                                // A navigation message: obj holds the page number as text. A
                                // non-numeric value throws NumberFormatException, which the catch
                                // reports as a failure.
                                this.activity.hourIndex = Integer.parseInt(String.valueOf(msg.obj));
                            }
                            // Data is parsed even when another view is active, but the chart and
                            // the loading views change only while the hourly view is selected.
                            if (SummaryActivity.viewMode == 1) {
                                this.activity.xLabels.clear();
                                this.activity.yValues.clear();
                                // A page number with no entry in chartSeries gives null, which
                                // leaves both lists empty for the redraw.
                                Map<String, Double> each = this.activity.chartSeries.get(this.activity.hourIndex);
                                if (each != null) {
                                    for (Map.Entry<String, Double> entry : each.entrySet()) {
                                        if (entry != null) {
                                            this.activity.yValues.add(entry.getKey());
                                            // Every slot key becomes a label. Only values other
                                            // than -1 are plotted, and any other negative value is
                                            // drawn as 0. The two lists can therefore differ in
                                            // length when the last slots are still open.
                                            if (entry.getValue().doubleValue() != -1.0d) {
                                                this.activity.xLabels.add(entry.getValue().doubleValue() < 0.0d ? Double.valueOf(0.0d) : entry.getValue());
                                            }
                                        }
                                    }
                                }
                                this.activity.selectedRange = 1;
                                // The maximum is taken over all of hourlyData, not just the shown
                                // page, so every hourly page shares one vertical scale.
                                this.activity.maxValue = SummaryActivity.maxValueOf(this.activity.hourlyData);
                                this.activity.chartView.updateChart(this.activity.yValues, this.activity.xLabels, this.activity.maxValue);
                                this.activity.selectedRange = 1;
                                // Pages run from 1 to 7. Page 7 hides the right arrow, page 1
                                // hides the left arrow, and pages in between show both.
                                if (this.activity.hourIndex == 7) {
                                    this.activity.leftArrow.setEnabled(true);
                                    this.activity.leftArrow.setVisibility(View.VISIBLE);
                                    this.activity.rightArrow.setEnabled(false);
                                    this.activity.rightArrow.setVisibility(View.INVISIBLE);
                                } else if (this.activity.hourIndex == 1) {
                                    this.activity.leftArrow.setEnabled(false);
                                    this.activity.leftArrow.setVisibility(View.INVISIBLE);
                                    this.activity.rightArrow.setEnabled(true);
                                    this.activity.rightArrow.setVisibility(View.VISIBLE);
                                } else {
                                    this.activity.leftArrow.setEnabled(true);
                                    this.activity.leftArrow.setVisibility(View.VISIBLE);
                                    this.activity.rightArrow.setEnabled(true);
                                    this.activity.rightArrow.setVisibility(View.VISIBLE);
                                }
                                // Drawn again after the arrow visibility changes, with the same
                                // lists and maximum.
                                this.activity.chartView.updateChart(this.activity.yValues, this.activity.xLabels, this.activity.maxValue);
                                this.activity.swipeHint.setVisibility(View.GONE);
                                this.activity.loadingLayout.setVisibility(View.GONE);
                                // Re-enabling summaryLayout and showing dateView end the loading
                                // state that this chart load started.
                                this.activity.summaryLayout.setEnabled(true);
                                this.activity.dateView.setVisibility(View.VISIBLE);
                                gc = Calendar.getInstance();
                                // Calendar.MONTH counts from 0, hence the +1. Month and day are
                                // zero-padded, giving a "yyyy-MM-dd" string for today.
                                temp = (gc.get(Calendar.YEAR) + "-") + this.activity.twoDigitFormat.format(gc.get(Calendar.MONTH) + 1) + "-" + this.activity.twoDigitFormat
                                        .format(gc.get(Calendar.DATE));
                                this.activity.dateView.setText(temp);
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure in parsing or drawing becomes a code 0 message. That
                            // message is handled later on this looper and clears the loading
                            // views.
                            sendEmptyMessage(0);
                            return;
                        }
                    // Code 2 stores one reading per hour under a key that holds the date and the
                    // hour, "yyyy-MM-dd/HH:00". The day view then shows a window of those hours.
                    case 2:
                        try {
                            if (!(msg.arg2 == 2)) {
                                JSONArray array1 = new JSONArray(String.valueOf(msg.obj));
                                for (int j = 0; j < array1.length(); j++) {
                                    String key3;
                                    JSONObject object1 = array1.getJSONObject(j);
                                    Calendar gc = Calendar.getInstance();
                                    String temp2 = String.valueOf(object1.getString("tms"));
                                    temp2 = temp2.replace('T', ' ');
                                    temp2 = temp2.substring(0, temp2.indexOf("."));
                                    gc.setTime(this.activity.dateTimeFormat.parse(temp2));
                                    gc.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY) + this.activity.getUtcOffsetHours());
                                    // Minutes are zeroed, so several readings in one hour share a
                                    // key and the last one parsed wins.
                                    gc.set(Calendar.MINUTE, 0);
                                    key3 = gc.get(Calendar.YEAR) + "-" + this.activity.twoDigitFormat
                                            .format(gc.get(Calendar.MONTH) + 1) + "-" + this.activity.twoDigitFormat
                                            .format(gc.get(Calendar.DATE)) + "/" + this.activity.twoDigitFormat
                                            .format(gc.get(Calendar.HOUR_OF_DAY)) + ":" + this.activity.twoDigitFormat
                                            .format(gc.get(Calendar.MINUTE));
                                    double energy = object1.getDouble("enp");
                                    // dayData is not cleared first, so a new load adds to earlier
                                    // entries and replaces only matching keys.
                                    this.activity.dayData.put(key3, Double.valueOf(energy));
                                }
                                // Day pages start at 1 when none is chosen yet.
                                if (this.activity.dayIndex == 0) {
                                    this.activity.dayIndex = 1;
                                }
                            } else {
                                this.activity.dayIndex = Integer.parseInt(String.valueOf(msg.obj));
                            }
                            if (SummaryActivity.viewMode == 2) {
                                this.activity.xLabels.clear();
                                this.activity.yValues.clear();
                                tempTime2 = "";
                                int i = 0;
                                for (Map.Entry<String, Double> td : this.activity.dayData.entrySet()) {
                                    // The window is inclusive at both ends. With dayIndex 1 it
                                    // takes map positions 24 through 48, which is 25 entries, in
                                    // the map's iteration order.
                                    if (i >= this.activity.dayIndex * 24 && i <= (this.activity.dayIndex + 1) * 24) {
                                        String[] times = td.getKey().split("/");
                                        // A key without the '/' separator yields a single part and
                                        // is skipped entirely, neither labelled nor plotted.
                                        if (!(this.activity.dateView == null || times.length <= 1)) {
                                            // Only every other hour is labelled, with its "HH:00"
                                            // part, so the axis is not crowded. Odd positions get
                                            // an empty label.
                                            if (i % 2 == 0) {
                                                this.activity.yValues.add(times[1]);
                                            } else {
                                                // Overwritten at each odd position, so dateView ends
                                                // up showing the date part of the last odd-position
                                                // hour in the window.
                                                tempTime2 = times[0];
                                                this.activity.yValues.add("");
                                            }
                                            if (td.getValue().doubleValue() != -1.0d) {
                                                this.activity.xLabels.add(td.getValue().doubleValue() < 0.0d ? Double.valueOf(0.0d) : td.getValue());
                                            }
                                        }
                                    }
                                    i++;
                                }
                                // The day view records a single count of 2.
                                this.activity.dayCounts = new int[]{2};
                                // Two pages are handled: page 1 offers only the left arrow, and
                                // any other value offers only the right arrow.
                                if (this.activity.dayIndex == 1) {
                                    this.activity.leftArrow.setVisibility(View.VISIBLE);
                                    this.activity.rightArrow.setVisibility(View.INVISIBLE);
                                    this.activity.rightArrow.setEnabled(false);
                                    this.activity.leftArrow.setEnabled(true);
                                } else {
                                    this.activity.rightArrow.setVisibility(View.VISIBLE);
                                    this.activity.rightArrow.setEnabled(true);
                                    this.activity.leftArrow.setVisibility(View.INVISIBLE);
                                    this.activity.leftArrow.setEnabled(false);
                                }
                                // Scaled to the largest value in all of dayData, not only the
                                // visible window.
                                this.activity.maxValue = SummaryActivity.maxValueOf(this.activity.dayData);
                                this.activity.chartView.updateChart(this.activity.yValues, this.activity.xLabels, this.activity.maxValue);
                                this.activity.swipeHint.setVisibility(View.GONE);
                                this.activity.loadingLayout.setVisibility(View.GONE);
                                this.activity.summaryLayout.setEnabled(true);
                                this.activity.dateView.setVisibility(View.VISIBLE);
                                this.activity.dateView.setText(tempTime2);
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendEmptyMessage(0);
                            return;
                        }
                    // Code 3 stores one reading per calendar day in weekData, keyed by the month
                    // and the day of the month.
                    case 3:
                        try {
                            if (!(msg.arg2 == 2)) {
                                JSONArray array2 = new JSONArray(String.valueOf(msg.obj));
                                if (array2 != null) {
                                    for (int i = 0; i < array2.length(); i++) {
                                        JSONObject object = array2.getJSONObject(i);
                                        if (object != null) {
                                            Calendar gc = Calendar.getInstance();
                                            String temp2 = String.valueOf(object.getString("tms"));
                                            temp2 = temp2.replace('T', ' ');
                                            temp2 = temp2.substring(0, temp2.indexOf("."));
                                            gc.setTime(this.activity.dateTimeFormat.parse(temp2));
                                            gc.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY) + this.activity.getUtcOffsetHours());
                                            // The month is zero-padded and the day is not. March 5
                                            // gives "03-5", so keys from different years coincide.
                                            String key = this.activity.twoDigitFormat.format(gc.get(Calendar.MONTH) + 1) + "-" + gc.get(Calendar.DATE);
                                            double energy = object.getDouble("enp");
                                            this.activity.weekData.put(key, Double.valueOf(energy));
                                        }
                                    }
                                }
                                // Week pages start at 1 when none is chosen yet.
                                if (this.activity.weekIndex == 0) {
                                    this.activity.weekIndex = 1;
                                }
                            } else {
                                this.activity.weekIndex = Integer.parseInt(String.valueOf(msg.obj));
                            }
                            if (SummaryActivity.viewMode == 3) {
                                this.activity.xLabels.clear();
                                this.activity.yValues.clear();
                                int i = 0;
                                for (Map.Entry<String, Double> weekTD : this.activity.weekData.entrySet()) {
                                    // Inclusive bounds give eight entries per page. weekIndex 1
                                    // covers positions 7 through 14.
                                    if (i >= this.activity.weekIndex * 7 && i <= (this.activity.weekIndex + 1) * 7) {
                                        this.activity.yValues.add(weekTD.getKey());
                                        if (weekTD.getValue().doubleValue() != -1.0d) {
                                            this.activity.xLabels.add(weekTD.getValue().doubleValue() < 0.0d ? Double.valueOf(0.0d) : weekTD.getValue());
                                        }
                                    }
                                    i++;
                                }
                                // The week view records a single count of 1.
                                this.activity.dayCounts = new int[]{1};
                                // Page 1 offers only the left arrow, and other pages offer only
                                // the right arrow, the same two-page layout as the day view.
                                if (this.activity.weekIndex == 1) {
                                    this.activity.leftArrow.setVisibility(View.VISIBLE);
                                    this.activity.rightArrow.setVisibility(View.INVISIBLE);
                                    this.activity.rightArrow.setEnabled(false);
                                    this.activity.leftArrow.setEnabled(true);
                                } else {
                                    this.activity.rightArrow.setVisibility(View.VISIBLE);
                                    this.activity.rightArrow.setEnabled(true);
                                    this.activity.leftArrow.setVisibility(View.INVISIBLE);
                                    this.activity.leftArrow.setEnabled(false);
                                }
                                this.activity.maxValue = SummaryActivity.maxValueOf(this.activity.weekData);
                                this.activity.chartView.updateChart(this.activity.yValues, this.activity.xLabels, this.activity.maxValue);
                                this.activity.swipeHint.setVisibility(View.GONE);
                                this.activity.loadingLayout.setVisibility(View.GONE);
                                this.activity.summaryLayout.setEnabled(true);
                                this.activity.dateView.setVisibility(View.VISIBLE);
                                // Week, month and three-month views show only the current year in
                                // dateView.
                                String temp = "" + Calendar.getInstance().get(Calendar.YEAR);
                                this.activity.dateView.setText(temp);
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendEmptyMessage(0);
                            return;
                        }
                    // Code 4 stores one reading per calendar day in monthData, using the same
                    // "MM-d" key as the week view.
                    case 4:
                        try {
                            JSONArray array3;
                            JSONObject object2;
                            String temp3;
                            if (!(msg.arg2 == 2)) {
                                array3 = new JSONArray(String.valueOf(msg.obj));
                                for (int i = 0; i < array3.length(); i++) {
                                    object2 = array3.getJSONObject(i);
                                    Calendar gc = Calendar.getInstance();
                                    temp3 = String.valueOf(object2.getString("tms"));
                                    temp3 = temp3.replace('T', ' ');
                                    temp3 = temp3.substring(0, temp3.indexOf("."));
                                    gc.setTime(this.activity.dateTimeFormat.parse(temp3));
                                    gc.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY) + this.activity.getUtcOffsetHours());
                                    String key = this.activity.twoDigitFormat.format(gc.get(Calendar.MONTH) + 1) + "-" + gc.get(Calendar.DATE);
                                    // After the loop, lastMessage holds the key of the last record
                                    // parsed. The drawing code uses it to tell received days from
                                    // days not yet reported.
                                    this.activity.lastMessage = key;
                                    double energy = object2.getDouble("enp");
                                    this.activity.monthData.put(key, Double.valueOf(energy));
                                }
                                // Month pages start at 1 when none is chosen yet.
                                if (this.activity.monthIndex == 0) {
                                    this.activity.monthIndex = 1;
                                }
                            } else {
                                this.activity.monthIndex = Integer.parseInt(String.valueOf(msg.obj));
                            }
                            if (SummaryActivity.viewMode == 4) {
                                this.activity.xLabels.clear();
                                this.activity.yValues.clear();
                                // offset marks where the current page starts among the map's
                                // entries. days is the length that selects a labelling pattern
                                // below; page 1 takes it from daysInMonthOffset(0), other pages
                                // from daysInMonthOffset(1).
                                int offset = SummaryActivity.daysInMonthOffset(1);
                                int days;
                                if (this.activity.monthIndex == 1) {
                                    days = SummaryActivity.daysInMonthOffset(0);
                                } else {
                                    days = SummaryActivity.daysInMonthOffset(1);
                                }
                                // yt stays true until the entry matching lastMessage is reached.
                                // Before that, every value is plotted, with -1 shown as 0; from
                                // that entry on, -1 values are left out.
                                boolean yt = true;
                                int k = 0;
                                for (Map.Entry<String, Double> monthTD : this.activity.monthData.entrySet()) {
                                    // Page 1 uses entries from position offset onward, numbered
                                    // from 0 as pos.
                                    if (this.activity.monthIndex == 1 && k - offset >= 0) {
                                        int pos = k - offset;
                                        // Every fifth day is labelled, plus the last day. For 30
                                        // days that is 0, 5, 10, 15, 20, 25 and 29. For 28 days
                                        // the last label falls on 27.
                                        if (days == 28) {
                                            if (pos % 5 == 0 || pos == days - 1) {
                                                this.activity.yValues.add(monthTD.getKey());
                                            } else {
                                                this.activity.yValues.add("");
                                            }
                                        } else if (days == 29) {
                                            if (pos % 5 == 0 || pos == days - 1) {
                                                this.activity.yValues.add(monthTD.getKey());
                                            } else {
                                                this.activity.yValues.add("");
                                            }
                                        } else if (days == 30) {
                                            if (pos % 5 == 0 || pos == days - 1) {
                                                this.activity.yValues.add(monthTD.getKey());
                                            } else {
                                                this.activity.yValues.add("");
                                            }
                                        } else if (days == 31) {
                                            // For 31 days the labels fall on 0, 5, 10, 15, 20, 25
                                            // and 30.
                                            if ((pos % 5 == 0 || pos == days - 1) && pos != days - 2) {
                                                this.activity.yValues.add(monthTD.getKey());
                                            } else {
                                                this.activity.yValues.add("");
                                            }
                                        }
                                        // An empty lastMessage means nothing marks the last
                                        // received day. yt is then cleared at the first entry, and
                                        // -1 values are dropped from there on.
                                        if (this.activity.lastMessage.isEmpty() || monthTD.getKey().equals(this.activity.lastMessage) || !yt) {
                                            if (monthTD.getValue().doubleValue() != -1.0d) {
                                                this.activity.xLabels.add(monthTD.getValue().doubleValue() < 0.0d ? Double.valueOf(0.0d) : monthTD.getValue());
                                            }
                                            yt = false;
                                        } else {
                                            // Entries before the last received day are always
                                            // plotted. A -1 here counts as a missing reading and
                                            // is drawn as 0.
                                            this.activity.xLabels.add(monthTD.getValue().doubleValue() < 0.0d ? Double.valueOf(0.0d) : monthTD.getValue());
                                        }
                                    } else if (this.activity.monthIndex == 0 && k < offset && k >= this.activity.monthIndex * days && k <= (this.activity.monthIndex + 1) * days) {
                                        // This branch is for page 0. It takes entries before
                                        // offset that fall between 0 and days inclusive, and uses
                                        // k directly in the same labelling rules.
                                        if (days == 28) {
                                            if (k % 5 == 0 || k == days - 1) {
                                                this.activity.yValues.add(monthTD.getKey());
                                            } else {
                                                this.activity.yValues.add("");
                                            }
                                        } else if (days == 29) {
                                            if (k % 5 == 0 || k == days - 1) {
                                                this.activity.yValues.add(monthTD.getKey());
                                            } else {
                                                this.activity.yValues.add("");
                                            }
                                        } else if (days == 30) {
                                            if (k % 5 == 0 || k == days - 1) {
                                                this.activity.yValues.add(monthTD.getKey());
                                            } else {
                                                this.activity.yValues.add("");
                                            }
                                        } else if (days == 31) {
                                            if ((k % 5 == 0 || k == days - 1) && k != days - 2) {
                                                this.activity.yValues.add(monthTD.getKey());
                                            } else {
                                                this.activity.yValues.add("");
                                            }
                                        }
                                        // The same yt rule as page 1: days up to the last received
                                        // key are always plotted, and -1 entries after it are left
                                        // out.
                                        if (this.activity.lastMessage.isEmpty() || monthTD.getKey().equals(this.activity.lastMessage) || !yt) {
                                            if (monthTD.getValue().doubleValue() != -1.0d) {
                                                this.activity.xLabels.add(monthTD.getValue().doubleValue() < 0.0d ? Double.valueOf(0.0d) : monthTD.getValue());
                                            }
                                            yt = false;
                                        } else {
                                            this.activity.xLabels.add(monthTD.getValue().doubleValue() < 0.0d ? Double.valueOf(0.0d) : monthTD.getValue());
                                        }
                                    }
                                    k++;
                                }
                                // The month view records a single count of 5, and the maximum
                                // comes from all of monthData.
                                this.activity.dayCounts = new int[]{5};
                                this.activity.maxValue = SummaryActivity.maxValueOf(this.activity.monthData);
                                // Page 1 offers only the left arrow, and other pages offer only
                                // the right arrow.
                                if (this.activity.monthIndex == 1) {
                                    this.activity.leftArrow.setVisibility(View.VISIBLE);
                                    this.activity.rightArrow.setVisibility(View.INVISIBLE);
                                    this.activity.rightArrow.setEnabled(false);
                                    this.activity.leftArrow.setEnabled(true);
                                } else {
                                    this.activity.rightArrow.setVisibility(View.VISIBLE);
                                    this.activity.rightArrow.setEnabled(true);
                                    this.activity.leftArrow.setVisibility(View.INVISIBLE);
                                    this.activity.leftArrow.setEnabled(false);
                                }
                                this.activity.chartView.updateChart(this.activity.yValues, this.activity.xLabels, this.activity.maxValue);
                                this.activity.swipeHint.setVisibility(View.GONE);
                                this.activity.loadingLayout.setVisibility(View.GONE);
                                this.activity.summaryLayout.setEnabled(true);
                                this.activity.dateView.setVisibility(View.VISIBLE);
                                String temp = "" + Calendar.getInstance().get(Calendar.YEAR);
                                this.activity.dateView.setText(temp);
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendEmptyMessage(0);
                            return;
                        }
                    // Code 5 fills threeMonthData with per-day readings keyed "MM-d". It has no
                    // page index, and arg2 of 2 just skips parsing.
                    case 5:
                        try {
                            if (!(msg.arg2 == 2)) {
                                JSONArray array3 = new JSONArray(String.valueOf(msg.obj));
                                for (int i = 0; i < array3.length(); i++) {
                                    JSONObject object2 = array3.getJSONObject(i);
                                    Calendar gc = Calendar.getInstance();
                                    String temp3 = String.valueOf(object2.getString("tms"));
                                    temp3 = temp3.replace('T', ' ');
                                    temp3 = temp3.substring(0, temp3.indexOf("."));
                                    gc.setTime(this.activity.dateTimeFormat.parse(temp3));
                                    gc.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY) + this.activity.getUtcOffsetHours());
                                    String key = this.activity.twoDigitFormat.format(gc.get(Calendar.MONTH) + 1) + "-" + gc.get(Calendar.DATE);
                                    double energy = object2.getDouble("enp");
                                    this.activity.threeMonthData.put(key, Double.valueOf(energy));
                                }
                            }
                            // The whole map is drawn in one piece, and no arrow state is changed.
                            if (SummaryActivity.viewMode == 5) {
                                this.activity.xLabels.clear();
                                this.activity.yValues.clear();
                                int k = 0;
                                for (Map.Entry<String, Double> threeMonthTD : this.activity.threeMonthData.entrySet()) {
                                    // Labels are added only when dayCounts holds three month
                                    // lengths. The cases here assign one-element arrays, so
                                    // otherwise only values are plotted.
                                    if (this.activity.dayCounts.length == 3) {
                                        // The labelled positions come from the three month
                                        // lengths. With {31, 30, 31} they are 0, 15, 30, 45, 60,
                                        // 75 and 91.
                                        if (k == 0 || k == 15 || k == this.activity.dayCounts[0] - 1 || k == this.activity.dayCounts[0] + 14 || k == (this.activity.dayCounts[0] + this.activity.dayCounts[1]) - 1 || k == (this.activity.dayCounts[0] + this.activity.dayCounts[1]) + 14 || k == ((this.activity.dayCounts[0] + this.activity.dayCounts[1]) + this.activity.dayCounts[2]) - 1) {
                                            this.activity.yValues.add(threeMonthTD.getKey());
                                        } else {
                                            this.activity.yValues.add("");
                                        }
                                    }
                                    // -1 entries are left out of the values, and other negatives
                                    // are drawn as 0, as in the other views.
                                    if (threeMonthTD.getValue().doubleValue() != -1.0d) {
                                        this.activity.xLabels.add(threeMonthTD.getValue().doubleValue() < 0.0d ? Double.valueOf(0.0d) : threeMonthTD.getValue());
                                    }
                                    k++;
                                }
                                this.activity.maxValue = SummaryActivity.maxValueOf(this.activity.threeMonthData);
                                this.activity.chartView.updateChart(this.activity.yValues, this.activity.xLabels, this.activity.maxValue);
                                this.activity.swipeHint.setVisibility(View.GONE);
                                this.activity.loadingLayout.setVisibility(View.GONE);
                                this.activity.summaryLayout.setEnabled(true);
                                this.activity.dateView.setVisibility(View.VISIBLE);
                                String temp = "" + Calendar.getInstance().get(Calendar.YEAR);
                                this.activity.dateView.setText(temp);
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendEmptyMessage(0);
                            return;
                        }
                    // Code 6 stores one reading per month in sixMonthData, keyed by the year and
                    // the month number.
                    case 6:
                        try {
                            if (!(msg.arg2 == 2)) {
                                JSONArray array4 = new JSONArray(String.valueOf(msg.obj));
                                if (array4 != null) {
                                    for (int i = 0; i < array4.length(); i++) {
                                        JSONObject object = array4.getJSONObject(i);
                                        if (object != null) {
                                            Calendar gc = Calendar.getInstance();
                                            String temp2 = String.valueOf(object.getString("tms"));
                                            temp2 = temp2.replace('T', ' ');
                                            temp2 = temp2.substring(0, temp2.indexOf("."));
                                            gc.setTime(this.activity.dateTimeFormat.parse(temp2));
                                            gc.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY) + this.activity.getUtcOffsetHours());
                                            // The month is not zero-padded here. July gives a key
                                            // ending in "-7", which makes these keys different
                                            // from the "MM-d" day keys.
                                            String key = String.valueOf(gc.get(Calendar.YEAR) + "-" + (gc.get(Calendar.MONTH) + 1));
                                            double energy = object.getDouble("enp");
                                            this.activity.sixMonthData.put(key, Double.valueOf(energy));
                                        }
                                    }
                                }
                            }
                            // Every key is labelled, with no thinning, since only a handful of
                            // months are shown.
                            if (SummaryActivity.viewMode == 6) {
                                this.activity.xLabels.clear();
                                this.activity.yValues.clear();
                                for (Map.Entry<String, Double> sixMonthTD : this.activity.sixMonthData.entrySet()) {
                                    this.activity.yValues.add(sixMonthTD.getKey());
                                    if (sixMonthTD.getValue().doubleValue() != -1.0d) {
                                        this.activity.xLabels.add(sixMonthTD.getValue().doubleValue() < 0.0d ? Double.valueOf(0.0d) : sixMonthTD.getValue());
                                    }
                                }
                                // The six-month view records a single count of 1.
                                this.activity.dayCounts = new int[]{1};
                                this.activity.maxValue = SummaryActivity.maxValueOf(this.activity.sixMonthData);
                                this.activity.chartView.updateChart(this.activity.yValues, this.activity.xLabels, this.activity.maxValue);
                                this.activity.swipeHint.setVisibility(View.GONE);
                                this.activity.loadingLayout.setVisibility(View.GONE);
                                this.activity.summaryLayout.setEnabled(true);
                                // dateView is not shown again here, so it stays hidden from the
                                // start of the default branch.
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendEmptyMessage(0);
                            return;
                        }
                    // Code 7 keeps monthly readings in yearData. Unlike codes 1 to 6, a parse
                    // failure here does not post code 0.
                    case 7:
                        if (!(msg.arg2 == 2)) {
                            // A reply that fails to parse is logged, and the chart below is still
                            // redrawn, using whatever records were stored before it.
                            try {
                                JSONArray array5 = new JSONArray(String.valueOf(msg.obj));
                                if (array5 != null) {
                                    for (int i = 0; i < array5.length(); i++) {
                                        JSONObject object = array5.getJSONObject(i);
                                        if (object != null) {
                                            Calendar gc = Calendar.getInstance();
                                            String temp2 = String.valueOf(object.getString("tms"));
                                            temp2 = temp2.replace('T', ' ');
                                            temp2 = temp2.substring(0, temp2.indexOf("."));
                                            gc.setTime(this.activity.dateTimeFormat.parse(temp2));
                                            gc.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY) + this.activity.getUtcOffsetHours());
                                            // The same "year-month" key as the six-month view. A
                                            // month already present is replaced.
                                            String key = String.valueOf(gc.get(Calendar.YEAR) + "-" + (gc.get(Calendar.MONTH) + 1));
                                            double energy = object.getDouble("enp");
                                            this.activity.yearData.put(key, Double.valueOf(energy));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ParseException | RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                        // As with the six-month view, every key is labelled and dateView stays
                        // hidden.
                        if (SummaryActivity.viewMode == 7) {
                            this.activity.xLabels.clear();
                            this.activity.yValues.clear();
                            for (Map.Entry<String, Double> yearTD : this.activity.yearData.entrySet()) {
                                this.activity.yValues.add(yearTD.getKey());
                                if (yearTD.getValue().doubleValue() != -1.0d) {
                                    this.activity.xLabels.add(yearTD.getValue().doubleValue() < 0.0d ? Double.valueOf(0.0d) : yearTD.getValue());
                                }
                            }
                            this.activity.maxValue = SummaryActivity.maxValueOf(this.activity.yearData);
                            // The year view records a single count of 1.
                            this.activity.dayCounts = new int[]{1};
                            this.activity.chartView.updateChart(this.activity.yValues, this.activity.xLabels, this.activity.maxValue);
                            this.activity.swipeHint.setVisibility(View.GONE);
                            this.activity.loadingLayout.setVisibility(View.GONE);
                            this.activity.summaryLayout.setEnabled(true);
                            return;
                        }
                        return;
                    // Code 8 fills twoYearData with monthly readings. Any exception while parsing
                    // is only logged, and the stored data is still drawn.
                    case 8:
                        if (!(msg.arg2 == 2)) {
                            try {
                                JSONArray array6 = new JSONArray(String.valueOf(msg.obj));
                                for (int i = 0; i < array6.length(); i++) {
                                    JSONObject object = array6.getJSONObject(i);
                                    Calendar gc = Calendar.getInstance();
                                    String temp2 = String.valueOf(object.getString("tms"));
                                    temp2 = temp2.replace('T', ' ');
                                    temp2 = temp2.substring(0, temp2.indexOf("."));
                                    gc.setTime(this.activity.dateTimeFormat.parse(temp2));
                                    gc.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY) + this.activity.getUtcOffsetHours());
                                    String key = String.valueOf(gc.get(Calendar.YEAR) + "-" + (gc.get(Calendar.MONTH) + 1));
                                    double energy = object.getDouble("enp");
                                    this.activity.twoYearData.put(key, Double.valueOf(energy));
                                }
                            } catch (Exception e) {
                                // Records parsed before the failure stay in twoYearData.
                                e.printStackTrace();
                            }
                        }
                        if (SummaryActivity.viewMode == 8) {
                            this.activity.xLabels.clear();
                            this.activity.yValues.clear();
                            int k = 0;
                            for (Map.Entry<String, Double> yearTD2 : this.activity.twoYearData.entrySet()) {
                                // Labels go on the first month and then on every third month. k of
                                // 0, 2, 5, 8 and so on gets its key, and the rest get empty
                                // labels.
                                if ((k + 1) % 3 == 0 || k == 0) {
                                    this.activity.yValues.add(yearTD2.getKey());
                                } else {
                                    this.activity.yValues.add("");
                                }
                                k++;
                                if (yearTD2.getValue().doubleValue() != -1.0d) {
                                    this.activity.xLabels.add(yearTD2.getValue().doubleValue() < 0.0d ? Double.valueOf(0.0d) : yearTD2.getValue());
                                }
                            }
                            this.activity.maxValue = SummaryActivity.maxValueOf(this.activity.twoYearData);
                            // The two-year view records a single count of 3.
                            this.activity.dayCounts = new int[]{3};
                            this.activity.chartView.updateChart(this.activity.yValues, this.activity.xLabels, this.activity.maxValue);
                            this.activity.swipeHint.setVisibility(View.GONE);
                            this.activity.loadingLayout.setVisibility(View.GONE);
                            this.activity.summaryLayout.setEnabled(true);
                            return;
                        }
                        return;
                    // Unknown codes only hide dateView, done before the inner switch, and change
                    // nothing else.
                    default:
                        return;
                }
        }
    }
}
