/*
 * Collects one group schedule on screen, pushes it to the chosen devices, then waits for their
 * answers. initViews fills in defaults and selects every member; the pickers and lists write
 * straight into schedule and chosen. Save runs saveSchedule, then onConfirm (possibly after a
 * conflict or offline dialog), then confirmSchedule, which records each chosen serial in waiting
 * and arms timeoutTask for 5 s. handleMessage ticks serials off as 1005 answers arrive and runs
 * timeoutTask at once when none is left; that task reads groupOffline and timeOffset.
 */
package com.quabelio.smartplugtr;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.GroupSchedule;
import com.quabelio.entities.ScheduleInfo;
import com.quabelio.entities.StatusRecord;
import com.quabelio.smartplugtr.util.ScheduleManager;
import com.quabelio.view.ListSelectDialog;
import com.quabelio.view.PickCallback;
import com.quabelio.view.PickerDialog;
import com.quabelio.view.SelectConfirmListener;
import com.quabelio.view.SwitchView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import digimagus.quabelio.acplug.R;

/**
 * Adds a schedule to a group (extras "groupId" and "schedules", the group's schedules by index for
 * the conflict check): on and off times (PickerDialog), weekdays, repeat and the devices of the group
 * it goes to (ListSelectDialog). Saving sends it to each chosen device as a device schedule; when
 * they have answered (message 1005), or 5 s later, GroupScheduleUpdateTask stores it with its hours
 * moved to UTC and closes the screen, or tells that the group is offline when none answered.
 */
public class AddGroupScheduleActivity extends BaseActivity implements View.OnClickListener, PickCallback,
        SelectConfirmListener {
    TextView onTimeText, offTimeText;
    private TextView weeksText, devicesText;
    private SwitchView onSwitch, offSwitch, repeatSwitch;
    ProgressDialog progressDialog;
    /**
     * There is one instance, so removeCallbacks in confirmSchedule, handleMessage and onDestroy
     * always cancels the pending run.
     */
    final Runnable timeoutTask = new GroupScheduleUpdateTask(this);
    /** True until one of the chosen devices has answered the schedule. */
    boolean groupOffline;
    final GroupSchedule schedule = new GroupSchedule();
    /** Hours added to the local time to give UTC, the time stored. */
    int timeOffset;
    int groupId;
    /**
     * Raw map from the intent, used only to build the copy passed to the conflict check.
     */
    private Map schedules;
    private final List<StatusRecord> days = new ArrayList<StatusRecord>();
    /**
     * members and memberRecords must stay in the same order, because record i stands for
     * members.get(i).
     */
    private List<DeviceInfo> members;
    private final List<StatusRecord> memberRecords = new ArrayList<StatusRecord>();
    private final List<DeviceInfo> chosen = new ArrayList<DeviceInfo>();
    /** Serial numbers of the chosen devices that have not answered yet. */
    private final Set<String> waiting = new HashSet<String>();

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_group_schedule);
        // 0 when the extra is missing.
        groupId = getIntent().getIntExtra("groupId", 0);
        schedules = (Map) getIntent().getSerializableExtra("schedules");
        if (schedules == null) {
            schedules = new HashMap();
        }
        // a new schedule: on at 08:00, off at 18:00, today, not repeating, for every device of the group
        schedule.startHour = 8;
        schedule.endHour = 18;
        schedule.startEnable = 1;
        schedule.endEnable = 1;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Sunday gives 1 and Saturday gives
        // 64, matching the mask bits.
        schedule.startDays = 1 << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        // The stored members are swapped for their live entries, so online and the address are
        // current.
        members = liveMembers(database.getGroupDevices(groupId));
        for (DeviceInfo device : members) {
            // Every record starts active. It shows the serial number when the device has no label.
            memberRecords.add(new StatusRecord(0, device.getLabel() == null ? device.getSerialNumber() : device.getLabel(), true));
        }
        onTimeText = (TextView) findViewById(R.id.on_time);
        offTimeText = (TextView) findViewById(R.id.off_time);
        weeksText = (TextView) findViewById(R.id.weeks);
        devicesText = (TextView) findViewById(R.id.group_devices);
        onSwitch = (SwitchView) findViewById(R.id.on_switch);
        offSwitch = (SwitchView) findViewById(R.id.off_switch);
        repeatSwitch = (SwitchView) findViewById(R.id.repeat);
        onTimeText.setOnClickListener(this);
        offTimeText.setOnClickListener(this);
        findViewById(R.id.weeks_row).setOnClickListener(this);
        findViewById(R.id.devices_row).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        GroupScheduleSwitchListener switchListener = new GroupScheduleSwitchListener(this);
        onSwitch.setOnStateChangedListener(switchListener);
        offSwitch.setOnStateChangedListener(switchListener);
        // Calls onSwitchOn for both switches, as a user flip would, so both times start switched
        // on.
        switchListener.onSwitchOn(onSwitch);
        switchListener.onSwitchOn(offSwitch);
        onTimeText.setText(DeviceScheduleActivity.timeText(schedule.startHour, schedule.startMinute));
        offTimeText.setText(DeviceScheduleActivity.timeText(schedule.endHour, schedule.endMinute));
        DeviceScheduleActivity.addDays(this, days, schedule.startDays);
        // Feeds the starting day list through the same path as the dialog, which sets both day
        // masks and the text.
        onClick(null, days);
        // Applies the all-active records, so chosen holds every member and the text lists them
        // all.
        onDevicesSelected(memberRecords);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.saving_schedule));
    }

    /** The weekdays chosen in their list (StatusRecords in mask order). */
    @Override
    public void onClick(ListSelectDialog dialog, List list) {
        // endDays always follows startDays, so the group schedule has a single day mask.
        schedule.startDays = DeviceScheduleActivity.showDays(list, weeksText);
        schedule.endDays = schedule.startDays;
    }

    /** The devices chosen in their list (StatusRecords in the order of members). */
    void onDevicesSelected(List list) {
        chosen.clear();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            StatusRecord record = (StatusRecord) list.get(i);
            if (record.isActive()) {
                // Position i picks members.get(i), so list must be memberRecords or a list of the
                // same order and length.
                chosen.add(members.get(i));
                names.add(record.getLabel());
            }
        }
        devicesText.setText(TextUtils.join(", ", names));
    }

    /** A day mask moved one day on (Saturday to Sunday). */
    static int nextDays(int days) {
        // Rotates left within 7 bits: Saturday 64 gives (128 | 1) & 127 = 1, which is Sunday, and
        // Monday 2 gives 4.
        return ((days << 1) | (days >> 6)) & 127;
    }

    /** A day mask moved one day back (Sunday to Saturday). */
    static int previousDays(int days) {
        // Rotates right within 7 bits: Sunday 1 gives (0 | 64) & 127 = 64, which is Saturday, and
        // Tuesday 4 gives 2.
        return ((days >> 1) | ((days & 1) << 6)) & 127;
    }

    /** A time picked for the on or off time (anchor = its text). */
    @Override
    public void onPick(int hour, int minute, int meridiem, View anchor) {
        // Identity check: any anchor other than onTimeText counts as the off time.
        if (anchor == onTimeText) {
            schedule.startHour = hour;
            schedule.startMinute = minute;
        } else {
            schedule.endHour = hour;
            schedule.endMinute = minute;
        }
        ((TextView) anchor).setText(DeviceScheduleActivity.timeText(hour, minute));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.on_time:
                // The current values seed the picker, and the result comes back to onPick with the
                // text view as anchor.
                new PickerDialog(this, this).show(onTimeText, schedule.startHour, schedule.startMinute);
                break;
            case R.id.off_time:
                new PickerDialog(this, this).show(offTimeText, schedule.endHour, schedule.endMinute);
                break;
            case R.id.weeks_row: {
                ListSelectDialog dialog = new ListSelectDialog(this, R.style.GroupDialog, getString(R.string.label_weekdays));
                dialog.setItems(this, days);
                dialog.show();
                break;
            }
            case R.id.devices_row: {
                ListSelectDialog dialog = new ListSelectDialog(this, R.style.GroupDialog, getString(R.string.label_group_devices));
                // The dialog edits memberRecords, the same list whose indexes map onto members.
                dialog.setItems(new GroupScheduleListener(this), memberRecords);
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

    /** The schedule as one device schedule (local time; a new entry). */
    private ScheduleInfo toScheduleInfo() {
        ScheduleInfo s = new ScheduleInfo();
        s.index = -1;
        s.startHour = schedule.startHour;
        s.startMinute = schedule.startMinute;
        s.startWeek = schedule.startDays;
        // The enable flags travel in startSecond and endSecond, the same fields the stored rows
        // use.
        s.startSecond = schedule.startEnable;
        s.endHour = schedule.endHour;
        s.endMinute = schedule.endMinute;
        s.endWeek = schedule.endDays;
        s.endSecond = schedule.endEnable;
        s.repeat = schedule.repeat;
        s.enable = 1;
        return s;
    }

    /** Checks the schedule and the group's other schedules, then goes on with onConfirm. */
    private void saveSchedule() {
        // The switch states are read only now, at save time.
        schedule.startEnable = onSwitch.isChecked() ? 1 : 0;
        schedule.endEnable = offSwitch.isChecked() ? 1 : 0;
        schedule.repeat = repeatSwitch.isChecked() ? 1 : 0;
        // The checks run in order and stop at the first failure: no time set, then no day, then no
        // device.
        if (schedule.startEnable == 0 && schedule.endEnable == 0) {
            createDialog(getString(R.string.tips), getString(R.string.schedule_no_time)).setPositiveButton(R.string.yes, null).create().show();
            return;
        }
        if (schedule.startDays == 0) {
            createDialog(getString(R.string.tips), getString(R.string.schedule_no_day)).setPositiveButton(R.string.yes, null).create().show();
            return;
        }
        if (chosen.isEmpty()) {
            createDialog(getString(R.string.tips), getString(R.string.group_no_device_chosen)).setPositiveButton(R.string.yes, null).create().show();
            return;
        }
        // A copy of schedules is passed in, so the check gets a map of its own.
        List conflicts = ScheduleManager.getInstance().getConflictDescriptions(this, "add", toScheduleInfo(), new HashMap(schedules));
        if (conflicts.isEmpty()) {
            onConfirm();
        } else {
            // Yes goes on to onConfirm through AddGroupScheduleConflictListener; No leaves the
            // screen as it is.
            createDialog(getString(R.string.tips), getString(R.string.schedule_conflict, TextUtils.join("\n", conflicts)))
                    .setPositiveButton(R.string.yes, new AddGroupScheduleConflictListener(this))
                    .setNegativeButton(R.string.no, null).create().show();
        }
    }

    /** Asks first when some (not all) of the chosen devices are offline, then sends (confirmSchedule). */
    void onConfirm() {
        int offline = 0;
        for (DeviceInfo device : chosen) {
            if (!device.online) {
                offline++;
            }
        }
        // Only a mixed group asks first: with 2 of 3 devices offline the dialog shows, while 0 or
        // 3 offline send at once.
        if (offline > 0 && offline < chosen.size()) {
            createDialog(getString(R.string.tips), getString(R.string.group_devices_offline))
                    .setPositiveButton(R.string.yes, new ScheduleDialogListener(this))
                    .setNegativeButton(R.string.no, null).create().show();
        } else {
            confirmSchedule();
        }
    }

    /** Sends the schedule to each chosen device; GroupScheduleUpdateTask ends the wait. */
    void confirmSchedule() {
        // The integer offset hours are negated: in UTC+2 the offset is -2, so 10:00 local becomes
        // 08:00 UTC.
        timeOffset = -getUtcOffsetHours();
        ScheduleInfo command = toScheduleInfo();
        // Seconds since the epoch.
        command.setTime = System.currentTimeMillis() / 1000;
        // Reset for each send; the first answer clears it.
        groupOffline = true;
        waiting.clear();
        progressDialog.show();
        for (DeviceInfo device : chosen) {
            waiting.add(device.getSerialNumber());
            sendScheduleCommand(device, command);
        }
        // Any earlier run is cancelled, so a second save gets a fresh 5 s.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 5000);
    }

    /** 1005: a device's schedule list after the command; once every chosen device answered, the schedule is stored. */
    @Override
    protected void handleMessage(Message msg) {
        // Answers that arrive after the wait ended (dialog hidden) and all other messages are
        // ignored.
        if (msg.what != 1005 || !progressDialog.isShowing()) {
            return;
        }
        try {
            // The report's devices field holds the answering serial. A repeated answer, an unknown
            // serial or bad JSON changes nothing.
            if (!waiting.remove(new JSONObject(String.valueOf(msg.obj)).optString("devices"))) {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        groupOffline = false;
        if (waiting.isEmpty()) {
            handler.removeCallbacks(timeoutTask);
            // Posted rather than called, so the task runs after this message on the same main
            // thread.
            handler.post(timeoutTask);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending timeout from running after the screen is gone, and the dismiss keeps the
        // dialog window from leaking.
        handler.removeCallbacks(timeoutTask);
        progressDialog.dismiss();
        super.onDestroy();
    }
}
