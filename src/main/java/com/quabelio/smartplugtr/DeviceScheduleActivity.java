/*
 * Edits one device schedule and sends it, then waits for the device's answer. initViews reads the
 * extras, builds a default schedule when none is given, and shows its times, switches and
 * weekdays; the picker and the weekday dialog write back through onPick and applySelection.
 * saveSchedule reads the switches, rejects a schedule with neither time or no day, and asks
 * ScheduleManager for conflicts. It then calls submitSchedule or leaves the choice to the conflict
 * dialog. submitSchedule shows a progress dialog and arms a 5-second timeout, which handleMessage
 * cancels when a 1005 reply for this serial arrives.
 */
package com.quabelio.smartplugtr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.ScheduleInfo;
import com.quabelio.entities.StatusRecord;
import com.quabelio.smartplugtr.util.ScheduleManager;
import com.quabelio.view.ListSelectDialog;
import com.quabelio.view.PickCallback;
import com.quabelio.view.PickerDialog;
import com.quabelio.view.SwitchView;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import digimagus.quabelio.acplug.R;

/**
 * Adds or edits one schedule of a device (extras "serial", "schedule" (null = new) and "schedules",
 * the device's list by index for the conflict check): on and off times (PickerDialog), weekdays
 * (ListSelectDialog) and repeat. Saving sends it; the device's new list (message 1005) closes the screen.
 */
public class DeviceScheduleActivity extends BaseActivity implements View.OnClickListener, PickCallback {
    /** Weekday names in mask order: bit 0 Sunday .. bit 6 Saturday. */
    private static final int[] DAY_NAMES = {R.string.sunday2, R.string.monday2, R.string.tuesday2, R.string.wednesday2,
            R.string.thursday2, R.string.friday2, R.string.saturday2};
    /**
     * These two views are also the anchors onPick uses to tell which time was picked.
     */
    TextView onTimeText, offTimeText;
    private TextView weeksText;
    private SwitchView onSwitch, offSwitch, repeatSwitch;
    Dialog progressDialog;
    boolean retried;
    /**
     * Set by submitSchedule; a non-null pendingSchedule is what lets handleMessage accept a reply.
     */
    DeviceInfo pendingTarget;
    ScheduleInfo pendingSchedule;
    final Runnable timeoutRunnable = new DeviceScheduleTimeoutRunnable(this);
    private String serial;
    private ScheduleInfo schedule;
    /**
     * Raw map from the extra; saveSchedule passes the conflict check a copy of it, never the map
     * itself.
     */
    private Map schedules;
    private final List<StatusRecord> days = new ArrayList<StatusRecord>();

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_schedule);
        serial = getIntent().getStringExtra("serial");
        schedules = (Map) getIntent().getSerializableExtra("schedules");
        // Without the extra the conflict check gets an empty map.
        if (schedules == null) {
            schedules = new HashMap();
        }
        schedule = (ScheduleInfo) getIntent().getSerializableExtra("schedule");
        boolean isNew = schedule == null;
        if (isNew) {
            // a new schedule: on at 08:00, off at 18:00, today, not repeating
            schedule = new ScheduleInfo();
            // An index below 0 makes saveSchedule ask for an "add" check instead of "update".
            schedule.index = -1;
            schedule.startHour = 8;
            schedule.endHour = 18;
            // startSecond and endSecond act as the on and off time switches: 1 enabled, 0
            // disabled.
            schedule.startSecond = 1;
            schedule.endSecond = 1;
            schedule.enable = 1;
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so Wednesday (4) gives 1 << 3 = 8, the
            // Wednesday bit.
            schedule.startWeek = 1 << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        }
        onTimeText = (TextView) findViewById(R.id.on_time);
        offTimeText = (TextView) findViewById(R.id.off_time);
        weeksText = (TextView) findViewById(R.id.weeks);
        onSwitch = (SwitchView) findViewById(R.id.on_switch);
        offSwitch = (SwitchView) findViewById(R.id.off_switch);
        repeatSwitch = (SwitchView) findViewById(R.id.repeat);
        DeviceScheduleSwitchListener switchListener = new DeviceScheduleSwitchListener(this);
        onSwitch.setOnStateChangedListener(switchListener);
        offSwitch.setOnStateChangedListener(switchListener);
        // the listener shows each time black and clickable, or grey and not clickable
        if (schedule.startSecond == 1) {
            switchListener.onSwitchOn(onSwitch);
        } else {
            switchListener.onSwitchOff(onSwitch);
        }
        if (schedule.endSecond == 1) {
            switchListener.onSwitchOn(offSwitch);
        } else {
            switchListener.onSwitchOff(offSwitch);
        }
        repeatSwitch.setState(schedule.repeat == 1);
        onTimeText.setText(timeText(schedule.startHour, schedule.startMinute));
        offTimeText.setText(timeText(schedule.endHour, schedule.endMinute));
        addDays(this, days, schedule.startWeek);
        // Rebuilds the mask from the list just filled, which also shows the day names and sets
        // endWeek to match.
        applySelection(days);
        onTimeText.setOnClickListener(this);
        offTimeText.setOnClickListener(this);
        findViewById(R.id.weeks_row).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    /** The time as hh:mm. */
    static String timeText(int hour, int minute) {
        // Pads to two digits: hour 8, minute 5 gives "08:05".
        DecimalFormat twoDigits = new DecimalFormat("00");
        return twoDigits.format(hour) + ":" + twoDigits.format(minute);
    }

    /** Adds the weekdays to days as StatusRecords in mask order, active where the mask has them. */
    static void addDays(Context context, List<StatusRecord> days, int mask) {
        for (int i = 0; i < 7; i++) {
            // Bit i decides day i: mask 3 (bits 0 and 1) makes Sunday and Monday active.
            days.add(new StatusRecord(i, context.getString(DAY_NAMES[i]), (mask & (1 << i)) != 0));
        }
    }

    /** The weekdays chosen in the list (StatusRecords in mask order). */
    void applySelection(List list) {
        schedule.startWeek = showDays(list, weeksText);
        schedule.endWeek = schedule.startWeek;
    }

    /** The mask of the weekdays chosen in the list (StatusRecords in mask order), their names shown in weeksText. */
    static int showDays(List list, TextView weeksText) {
        int mask = 0;
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            StatusRecord day = (StatusRecord) list.get(i);
            if (day.isActive()) {
                // The list position is used as the bit, so the list must stay in mask order.
                mask |= 1 << i;
                names.append(day.getLabel()).append(' ');
            }
        }
        // 127 is all seven bits and is shown as the weekdays string; otherwise the chosen names
        // are joined by spaces, and no day chosen leaves the text empty.
        weeksText.setText(mask == 127 ? weeksText.getContext().getString(R.string.weekdays) : names.toString().trim());
        return mask;
    }

    /** A time picked for the on or off time (anchor = its text). */
    @Override
    public void onPick(int hour, int minute, int meridiem, View anchor) {
        if (anchor == onTimeText) {
            schedule.startHour = hour;
            schedule.startMinute = minute;
        } else {
            // Any anchor other than onTimeText is taken as the off time.
            schedule.endHour = hour;
            schedule.endMinute = minute;
        }
        ((TextView) anchor).setText(timeText(hour, minute));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.on_time:
                // The picker opens at the schedule's current time for that side.
                new PickerDialog(this, this).show(onTimeText, schedule.startHour, schedule.startMinute);
                break;
            case R.id.off_time:
                new PickerDialog(this, this).show(offTimeText, schedule.endHour, schedule.endMinute);
                break;
            case R.id.weeks_row: {
                ListSelectDialog dialog = new ListSelectDialog(this, R.style.GroupDialog, getString(R.string.label_weekdays));
                dialog.setItems(new DeviceScheduleSelectListener(this), days);
                dialog.show();
                break;
            }
            case R.id.save:
                saveSchedule();
                break;
            default:
                break;
        }
    }

    /** Checks the schedule and the device's other schedules, then sends it (submitSchedule). */
    private void saveSchedule() {
        // The switches are read only here, so their state counts only when saving.
        schedule.startSecond = onSwitch.isChecked() ? 1 : 0;
        schedule.endSecond = offSwitch.isChecked() ? 1 : 0;
        schedule.repeat = repeatSwitch.isChecked() ? 1 : 0;
        // With both times off there is nothing to run, so the user is told and nothing is sent.
        if (schedule.startSecond == 0 && schedule.endSecond == 0) {
            createDialog(getString(R.string.tips), getString(R.string.schedule_no_time)).setPositiveButton(R.string.yes, null).create().show();
            return;
        }
        if (schedule.startWeek == 0) {
            createDialog(getString(R.string.tips), getString(R.string.schedule_no_day)).setPositiveButton(R.string.yes, null).create().show();
            return;
        }
        // The other schedules are checked against this one as an add or an update, depending on
        // its index; the result is a list of conflict texts, empty when there are none.
        List conflicts = ScheduleManager.getInstance().getConflictDescriptions(this, schedule.index < 0 ? "add" : "update",
                schedule, new HashMap(schedules));
        if (conflicts.isEmpty()) {
            submitSchedule();
        } else {
            // Conflicts are listed one per line; yes passes the decision to
            // DeviceScheduleConflictListener, and no just closes the dialog.
            createDialog(getString(R.string.tips), getString(R.string.schedule_conflict, TextUtils.join("\n", conflicts)))
                    .setPositiveButton(R.string.yes, new DeviceScheduleConflictListener(this))
                    .setNegativeButton(R.string.no, null).create().show();
        }
    }

    /** Sends the schedule; DeviceScheduleTimeoutRunnable sends it once more, then gives up. */
    void submitSchedule() {
        // The device is looked up again at send time, so a device that went offline after the
        // screen opened is caught here.
        pendingTarget = devices.get(serial);
        if (pendingTarget == null || !pendingTarget.online) {
            createDialog(getString(R.string.tips), getString(R.string.device_not_online))
                    .setPositiveButton(R.string.yes, new DeviceScheduleRetryListener(this))
                    .setNegativeButton(R.string.no, null).create().show();
            return;
        }
        // Stamp in whole seconds since the epoch.
        schedule.setTime = System.currentTimeMillis() / 1000;
        pendingSchedule = schedule;
        // Cleared on every new send, so a fresh submission again allows the one resend.
        retried = false;
        // Built once and reused; handleMessage drops it after dismissing, so the next send builds
        // a new one.
        if (progressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.saving_schedule));
            progressDialog = dialog;
        }
        progressDialog.show();
        sendScheduleCommand(pendingTarget, pendingSchedule);
        // Any earlier timeout is removed first, so only one 5000 ms timeout is pending at a time.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 5000);
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what != 1005 || pendingSchedule == null) {
            return;
        }
        try {
            // Replies for another serial are skipped; a null or non-JSON obj fails parsing and is
            // skipped too.
            if (!serial.equals(new JSONObject(String.valueOf(msg.obj)).optString("devices"))) {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        handler.removeCallbacks(timeoutRunnable);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Finishing is posted to run after this message is handled.
        handler.post(new DeviceScheduleFinishRunnable(this));
    }

    @Override
    protected void onDestroy() {
        // Stops a pending timeout from firing once the screen is gone.
        handler.removeCallbacks(timeoutRunnable);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
