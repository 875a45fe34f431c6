/*
 * Keeps one device's schedule list in step with the device. onResume starts a refresh through
 * ScheduleRefreshListener. The device's 1005 report for this serial replaces the list, stops the
 * spinner, closes the progress dialog and cancels the timeout. A delete arms a 10 s
 * ScheduleTimeoutTask that only that report cancels. The enable switch sends one schedule through
 * sendScheduleCommand. Rows open DeviceScheduleActivity with every schedule.
 */
package com.quabelio.smartplugtr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelio.adapter.OnScheduleMenuClickListener;
import com.quabelio.adapter.ScheduleMenuAdapter;
import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.ScheduleInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import digimagus.quabelio.acplug.R;

/**
 * The schedules of one device (extra "bundle" {serial}): pulled from the device (query 4, reply
 * message 1005), switched on and off, deleted (swipe a row), added and edited (DeviceScheduleActivity).
 */
public class ScheduleActivity extends BaseActivity implements View.OnClickListener, OnScheduleMenuClickListener {
    /**
     * The device's serial, read from the "bundle" extra; 1005 reports for any other serial are
     * ignored.
     */
    String deviceAddress;
    /**
     * Looked up again in onMessage, so it is null until a switch has been used.
     */
    DeviceInfo device;
    /**
     * Handed to the adapter, which draws from this same list; it is refilled in place and then
     * notifyDataSetChanged is called.
     */
    final List<ScheduleInfo> schedules = new ArrayList<ScheduleInfo>();
    TextView emptyView;
    boolean editMode;
    /** 2 while a pull-to-refresh waits for the device, 0 once its list came. */
    int loadState;
    ScheduleMenuAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    final Handler timeoutHandler = new Handler();
    /**
     * Armed for 10 s after a delete and cancelled by the next list report or by onPause.
     */
    final Runnable timeoutRunnable = new ScheduleTimeoutTask(this);
    /**
     * One dialog that cannot be cancelled, reused for every message.
     */
    ProgressDialog progressDialog;
    private ScheduleRefreshListener refreshListener;

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_schedule);
        deviceAddress = getIntent().getBundleExtra("bundle").getString("serial");
        emptyView = (TextView) findViewById(R.id.empty);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        adapter = new ScheduleMenuAdapter(this, schedules, getResources().getDisplayMetrics().widthPixels);
        adapter.setCurrentTime(Calendar.getInstance());
        adapter.setClickListener(this);
        ((ListView) findViewById(R.id.schedule_list)).setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.schedule_refresh);
        refreshListener = new ScheduleRefreshListener(this);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the device's list on every return, e.g. after adding a schedule.
        swipeRefreshLayout.setRefreshing(true);
        // Calls the listener directly, because setRefreshing alone does not fire it.
        refreshListener.onRefresh();
    }

    @Override
    protected void onPause() {
        // A pending timeout does not fire while the screen is hidden.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        super.onPause();
    }

    /** The progress dialog with this text (shown by the caller). */
    ProgressDialog createProgressDialog(String message) {
        // Always returns the same dialog, only with new text.
        progressDialog.setMessage(message);
        return progressDialog;
    }

    @Override
    void deleteSchedules(String serial, String ids) {
        super.deleteSchedules(serial, ids);
        // Armed after the delete command has gone out; a 1005 report from the device removes it.
        timeoutHandler.postDelayed(timeoutRunnable, 10000);
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what != 1005) {
            return;
        }
        try {
            JSONObject report = new JSONObject(String.valueOf(msg.obj));
            if (!deviceAddress.equals(report.optString("devices"))) {
                return;
            }
            JSONArray list = report.getJSONObject("payload").getJSONArray("schedule");
            // Cleared only after the body parsed; a JSON error returns before any UI change, so
            // the spinner stays until the timeout.
            schedules.clear();
            for (int i = 0; i < list.length(); i++) {
                // Positions in the device's list become the indexes. Example: a list of two gives
                // indexes 0 and 1.
                schedules.add(readSchedule(list.getJSONObject(i), i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        timeoutHandler.removeCallbacks(timeoutRunnable);
        swipeRefreshLayout.setRefreshing(false);
        progressDialog.dismiss();
        loadState = 0;
        emptyView.setText(getString(R.string.create_schedule));
        emptyView.setVisibility(schedules.isEmpty() ? View.VISIBLE : View.GONE);
        // The current time is refreshed before the rows are redrawn.
        adapter.setCurrentTime(Calendar.getInstance());
        adapter.notifyDataSetChanged();
    }

    /** One entry of the device's "schedule" list (keys as ScheduleInfo.toString names them); index = its place. */
    static ScheduleInfo readSchedule(JSONObject o, int index) {
        ScheduleInfo s = new ScheduleInfo();
        s.index = index;
        s.scheduleId = o.optInt("id");
        s.startHour = o.optInt("start_h");
        s.startMinute = o.optInt("start_m");
        s.startWeek = o.optInt("start_w");
        s.startSecond = o.optInt("start_s");
        s.endHour = o.optInt("end_h");
        s.endMinute = o.optInt("end_m");
        s.endWeek = o.optInt("end_w");
        s.endSecond = o.optInt("end_s");
        s.repeat = o.optInt("repeat");
        // A missing "enable" counts as on (1); every other missing key reads as 0.
        s.enable = o.optInt("enable", 1);
        s.running = o.optInt("running");
        s.setTime = o.optLong("settime");
        return s;
    }

    /** Opens the editor for schedule (null = a new one), with all schedules for its conflict check. */
    private void openEditor(ScheduleInfo schedule) {
        HashMap<Integer, ScheduleInfo> all = new HashMap<Integer, ScheduleInfo>();
        for (ScheduleInfo s : schedules) {
            // Keyed by list index, not by scheduleId.
            all.put(s.index, s);
        }
        Intent intent = new Intent(this, DeviceScheduleActivity.class);
        intent.putExtra("serial", deviceAddress);
        // A null schedule tells the editor to create a new one.
        intent.putExtra("schedule", schedule);
        intent.putExtra("schedules", all);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.add) {
            openEditor(null);
        }
    }

    @Override
    public void onScheduleMenuClick(int position, View v) {
        ScheduleInfo schedule = schedules.get(position);
        if (v.getId() == R.id.delete) {
            // One id, passed to ScheduleDeleteConfirmListener, which deletes only after Yes.
            StringBuffer ids = new StringBuffer().append(schedule.scheduleId);
            createDialog(getString(R.string.tips), getString(R.string.delete_schedule_tip))
                    .setPositiveButton(R.string.yes, new ScheduleDeleteConfirmListener(this, ids))
                    .setNegativeButton(R.string.no, null).create().show();
        } else {
            openEditor(schedule);
        }
    }

    /** msg: the id of the schedule whose enable switch changed (ScheduleStateChangedListener). */
    @Override
    public void onMessage(String msg) {
        device = devices.get(deviceAddress);
        for (ScheduleInfo s : schedules) {
            // Compares string forms, so the switch's id text must match scheduleId exactly.
            // Nothing is sent when the device is not in the map.
            if (String.valueOf(s.scheduleId).equals(msg) && device != null) {
                sendScheduleCommand(device, s);
            }
        }
    }
}
