/*
 * Sets or cancels a countdown timer on every live member of a group. A start or cancel press fills
 * waiting with all member serials, sends pendingTimer to them, and schedules timeoutTask for 5 s.
 * Each 1007 answer removes its serial, and the last one cancels the timeout and closes the dialog.
 * The shown time left is the longest countdown among the members, and it is refreshed on each
 * answer.
 */
package com.quabelio.smartplugtr;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.GroupDevice;
import com.quabelio.view.SwitchView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import digimagus.quabelio.acplug.R;

/**
 * The countdown timer of a group (extra "group", the GroupDevice): starts a countdown of hours and
 * minutes on every device of the group, after which they turn on or off, or cancels it. Each
 * device's answer comes as message 1007; GroupTimerTask sends once more to those that did not
 * answer within 5 s, then stops waiting.
 */
public class GroupTimerActivity extends BaseActivity implements View.OnClickListener {
    /** True: the next run of timeoutTask sends again; false: it stops waiting. */
    boolean retryPending;
    /** The timer being sent: {seconds (0 = cancel), action at its end (1 on, 0 off)}. */
    int[] pendingTimer;
    final Handler timerHandler = new Handler();
    /**
     * A single instance is kept so it can be removed before being posted again and on destroy.
     */
    final Runnable timeoutTask = new GroupTimerTask(this);
    ProgressDialog timerDialog;
    private List<DeviceInfo> members;
    /** Serial numbers of the devices that have not answered yet. */
    private final Set<String> waiting = new HashSet<String>();
    private TextView timeLeftText;
    private EditText hourEdit, minuteEdit;
    private SwitchView actionSwitch;

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_timer);
        GroupDevice group = (GroupDevice) getIntent().getSerializableExtra("group");
        members = liveMembers(group.getMembers().values());
        timeLeftText = (TextView) findViewById(R.id.time_left);
        hourEdit = (EditText) findViewById(R.id.timer_hour);
        minuteEdit = (EditText) findViewById(R.id.timer_minute);
        actionSwitch = (SwitchView) findViewById(R.id.timer_action);
        timerDialog = new ProgressDialog(this);
        timerDialog.setCancelable(false);
        timerDialog.setMessage(getString(R.string.setting_timer));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.cancel_timer).setOnClickListener(this);
        // at the end the devices go on when none of them is on now
        boolean anyOn = false;
        for (DeviceInfo device : members) {
            anyOn |= device.state == 1;
        }
        actionSwitch.setState(!anyOn);
        showTimeLeft();
    }

    /** The longest countdown running on a device of the group. */
    private void showTimeLeft() {
        // Only positive remaining values count. On a tie, the first member in list order is kept.
        DeviceInfo longest = null;
        for (DeviceInfo device : members) {
            if (device.remaining > 0 && (longest == null || device.remaining > longest.remaining)) {
                longest = device;
            }
        }
        timeLeftText.setText(longest != null ? TimerActivity.timeLeft(this, longest) : getString(R.string.no_timer));
    }

    /** Sends the timer to each device that has not answered it yet. */
    void sendTimer(int[] timer) {
        // Goes through members rather than waiting, so the send order follows the member list.
        // Only devices still in waiting are sent to, which lets a resend skip devices that already
        // answered.
        for (DeviceInfo device : members) {
            if (waiting.contains(device.getSerialNumber())) {
                setTimer(device.getSerialNumber(), timer[0], timer[1]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.start:
            case R.id.cancel_timer: {
                // Example: 1 h 30 min gives 3600 + 1800 = 5400 seconds. The cancel button always
                // sends 0.
                int seconds = v.getId() == R.id.start
                        ? TimerActivity.number(hourEdit) * 3600 + TimerActivity.number(minuteEdit) * 60 : 0;
                pendingTimer = new int[]{seconds, actionSwitch.isChecked() ? 1 : 0};
                // Every press restarts the round for all members, discarding answers to an earlier
                // timer.
                waiting.clear();
                for (DeviceInfo device : members) {
                    waiting.add(device.getSerialNumber());
                }
                sendTimer(pendingTimer);
                timerDialog.show();
                retryPending = true;
                // Removes any earlier pending timeout so only one 5 s window runs at a time.
                timerHandler.removeCallbacks(timeoutTask);
                timerHandler.postDelayed(timeoutTask, 5000);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what != 1007) {
            return;
        }
        // remove returns false for a duplicate or unknown serial, so only a real last answer
        // closes the dialog.
        if (waiting.remove(String.valueOf(msg.obj)) && waiting.isEmpty()) {
            timerHandler.removeCallbacks(timeoutTask);
            timerDialog.dismiss();
        }
        showTimeLeft();
    }

    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacks(timeoutTask);
        timerDialog.dismiss();
        super.onDestroy();
    }
}
