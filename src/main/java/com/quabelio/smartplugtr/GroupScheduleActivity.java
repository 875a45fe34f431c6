/*
 * Group schedule list. onResume reloads the stored UTC schedules and shifts them to local hours,
 * moving the day set when the start hour crosses midnight. A delete removes the schedule locally,
 * then asks every live member for its list (command 4) and tracks each member in pending.
 * handleMessage matches each reply against the deleted entry, sends deleteSchedules for the
 * matches, and drops a member once its list has no match. An empty pending map closes the wait
 * dialog, and otherwise the 10 s checkTask reports the members that did not finish.
 */
package com.quabelio.smartplugtr;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelio.adapter.ScheduleAdapter;
import com.quabelio.adapter.ScheduleItemListener;
import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.ScheduleInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import digimagus.quabelio.acplug.R;

/**
 * The schedules of a group (extra "groupId"): those stored (table schedule, in UTC) shown in local
 * time; + adds one (AddGroupScheduleActivity). Deleting one (swipe the row) removes it here and, by its
 * times and days, from each device of the group: query 4 for the device's list, then delschedule.
 */
public class GroupScheduleActivity extends BaseActivity implements View.OnClickListener, ScheduleItemListener,
        DialogInterface.OnClickListener {
    int groupId;
    final List<ScheduleInfo> schedules = new ArrayList<ScheduleInfo>();
    ScheduleAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    ProgressDialog waitDialog;
    final Handler mainHandler = new Handler();
    final Runnable checkTask = new GroupScheduleTimeoutTask(this);
    /** Some device's list is still awaited / some device's deletion is still unconfirmed. */
    boolean queryPending, settingPending;
    /** The devices still awaited, by serial number: false = its list, true = its list after the deletion. */
    private final Map<String, Boolean> pending = new HashMap<String, Boolean>();
    /**
     * The schedule whose deletion is in progress. It stays null until the first delete, and
     * handleMessage ignores replies until then.
     */
    private ScheduleInfo deleting;

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_schedule);
        groupId = getIntent().getIntExtra("groupId", 0);
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(R.string.create_schedule);
        waitDialog = new ProgressDialog(this);
        waitDialog.setCancelable(false);
        waitDialog.setMessage(getString(R.string.delete_schedule));
        adapter = new ScheduleAdapter(this, schedules, getResources().getDisplayMetrics().widthPixels);
        adapter.setListener(this);
        ((ListView) findViewById(R.id.schedule_list)).setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.schedule_refresh);
        refreshLayout.setOnRefreshListener(new GroupScheduleRefreshListener(this));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // read again on every return, e.g. after adding a schedule
        schedules.clear();
        // Shifts from UTC to local time. This assumes an offset smaller than 24 hours, because
        // only one day wrap is applied.
        int offset = getUtcOffsetHours();
        for (ScheduleInfo s : database.getSchedules(groupId)) {
            s.startHour += offset;
            // Example: with offset +8, start 20 becomes 28, then 4, and the day set moves forward.
            // With offset -5, start 2 becomes -3, then 21, and the days move back.
            if (s.startHour >= 24) {
                s.startHour -= 24;
                s.startWeek = AddGroupScheduleActivity.nextDays(s.startWeek);
            } else if (s.startHour < 0) {
                s.startHour += 24;
                s.startWeek = AddGroupScheduleActivity.previousDays(s.startWeek);
            }
            // The +24 keeps the sum non-negative before the modulo. Example: end 22 with offset +8
            // gives 54 % 24 = 6.
            s.endHour = (s.endHour + offset + 24) % 24;
            // The end day is not adjusted on its own; it always takes the start day set.
            s.endWeek = s.startWeek;
            schedules.add(s);
        }
        showSchedules();
    }

    private void showSchedules() {
        adapter.setItems(schedules);
        emptyView.setVisibility(schedules.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.add) {
            // Passes the shown schedules keyed by their index, as a serializable HashMap extra.
            HashMap<Integer, ScheduleInfo> all = new HashMap<Integer, ScheduleInfo>();
            for (ScheduleInfo s : schedules) {
                all.put(s.index, s);
            }
            Intent intent = new Intent(this, AddGroupScheduleActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("schedules", all);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        if (view.getId() == R.id.delete) {
            // Remembers the row for the confirm dialog, whose positive button is this activity's
            // DialogInterface.OnClickListener.
            deleting = schedules.get(position);
            createDialog(getString(R.string.tips), getString(R.string.delete_schedule_tip))
                    .setPositiveButton(R.string.yes, this).setNegativeButton(R.string.no, null).create().show();
        }
    }

    /** Delete confirmed. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The schedule is removed from storage and the list before any device confirms it.
        database.removeSchedule(deleting.scheduleId);
        schedules.remove(deleting);
        showSchedules();
        // A new deletion discards any state left from an earlier one.
        pending.clear();
        for (DeviceInfo device : liveMembers(database.getGroupDevices(groupId))) {
            pending.put(device.getSerialNumber(), false);
            sendCommand(device, 4);
        }
        // With no live members nothing is sent, so no wait dialog or timeout is started.
        queryPending = !pending.isEmpty();
        settingPending = false;
        if (queryPending) {
            waitDialog.show();
            // Restarts the 10 s window for this deletion.
            mainHandler.removeCallbacks(checkTask);
            mainHandler.postDelayed(checkTask, 10000);
        }
    }

    /** 1005: a member's schedule list; the entries with the deleted schedule's times and days are deleted from it. */
    @Override
    protected void handleMessage(Message msg) {
        // Other message types, and lists that arrive when no deletion has started, are ignored.
        if (msg.what != 1005 || deleting == null) {
            return;
        }
        try {
            JSONObject report = new JSONObject(String.valueOf(msg.obj));
            String serial = report.optString("devices");
            // Replies from devices not being waited on, or already finished, are skipped.
            if (!pending.containsKey(serial)) {
                return;
            }
            JSONArray list = report.getJSONObject("payload").getJSONArray("schedule");
            StringBuffer ids = new StringBuffer();
            for (int i = 0; i < list.length(); i++) {
                ScheduleInfo s = ScheduleActivity.readSchedule(list.getJSONObject(i), i);
                // The end day set is not compared, because onResume always sets it equal to the
                // start day set.
                if (s.startHour == deleting.startHour && s.startMinute == deleting.startMinute && s.startSecond == deleting.startSecond
                        && s.endHour == deleting.endHour && s.endMinute == deleting.endMinute && s.endSecond == deleting.endSecond
                        && s.startWeek == deleting.startWeek) {
                    // Builds a comma-separated id list. Example: matches with ids 2 and 5 give
                    // "2,5".
                    ids.append(ids.length() == 0 ? "" : ",").append(s.scheduleId);
                }
            }
            if (ids.length() > 0) {
                // Marks the member as waiting for its list after the deletion. That next 1005
                // finds no match and removes it.
                pending.put(serial, true);
                deleteSchedules(serial, ids.toString());
            } else {
                pending.remove(serial);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns before the flags below, so a malformed reply leaves pending and the timeout
            // unchanged.
            return;
        }
        // The flags are recomputed from pending so the timeout task can report which stage was
        // left unfinished.
        queryPending = pending.containsValue(false);
        settingPending = pending.containsValue(true);
        if (pending.isEmpty()) {
            mainHandler.removeCallbacks(checkTask);
            // Posted rather than called directly, so the dismiss runs after this message has been
            // handled.
            mainHandler.post(new GroupScheduleDismissTask(this));
        }
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacks(checkTask);
        waitDialog.dismiss();
        super.onDestroy();
    }
}
