/*
 * Runs one device's timer screen. initViews fills the views from the shared devices map and starts
 * a first read. onClick sends a new countdown or a cancel, and handleMessage closes either wait
 * when a 1007 reply names this device. Each wait is bounded by a runnable posted on
 * timeoutHandler: retryRunnable (TimerPollTask) for the first read and dismissRunnable
 * (TimerDismissTask) after a set. Both runnables are removed on a matching reply and again in
 * onDestroy, so neither can run after the screen has closed.
 */
package com.quabelio.smartplugtr;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.view.SwitchView;

import digimagus.quabelio.acplug.R;

/**
 * The countdown timer of a device (extra "serial"): shows the time left, starts a countdown of
 * hours and minutes after which the device turns on or off, or cancels it. The device's answers
 * come as message 1007 (DeviceInfo remaining, timerAction = action at the end).
 */
public class TimerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Serial number from the "serial" extra. It is the key into devices and the value a 1007 reply
     * must carry in msg.obj to count for this screen.
     */
    String deviceAddress;
    /** True: the next run of retryRunnable asks the device; false: it gives up waiting. */
    boolean retry;
    /**
     * Created with no looper argument during activity construction, so it is bound to the main
     * thread and its runnables may touch the dialog and views.
     */
    final Handler timeoutHandler = new Handler();
    final Runnable retryRunnable = new TimerPollTask(this);
    final Runnable dismissRunnable = new TimerDismissTask(this);
    ProgressDialog progressDialog;
    private TextView timeLeftText;
    private EditText hourEdit, minuteEdit;
    private SwitchView actionSwitch;

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_timer);
        // Every later lookup and reply check depends on this value, so it must be read before
        // anything is posted.
        deviceAddress = getIntent().getStringExtra("serial");
        timeLeftText = (TextView) findViewById(R.id.time_left);
        hourEdit = (EditText) findViewById(R.id.timer_hour);
        minuteEdit = (EditText) findViewById(R.id.timer_minute);
        actionSwitch = (SwitchView) findViewById(R.id.timer_action);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot close it. Only a matching reply, a timeout
        // runnable or onDestroy dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.reading_timer));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.cancel_timer).setOnClickListener(this);
        // If the device is missing from the map, the views keep their layout defaults and only the
        // read below runs.
        DeviceInfo device = devices.get(deviceAddress);
        if (device != null) {
            // at the end the device goes to the state it is not in now
            actionSwitch.setState(device.state != 1);
            showTimeLeft(device);
        }
        // asks the device; TimerPollTask gives up after 5 s without an answer
        progressDialog.show();
        retry = true;
        // Posted without delay, so the first query runs on the next turn of the main loop, after
        // initViews has returned and the dialog is up.
        timeoutHandler.post(retryRunnable);
    }

    private void showTimeLeft(DeviceInfo device) {
        timeLeftText.setText(timeLeft(this, device));
    }

    /** The device's countdown and the action at its end, or that none runs. */
    static String timeLeft(Context context, DeviceInfo device) {
        // Example: remaining 125 passes "2" and "5" into the timeleft text, with off for
        // timerAction 0 and on for any other value. A remaining of 0 or less gives no_timer.
        return device.remaining > 0
                ? context.getString(R.string.timeleft, String.valueOf(device.remaining / 60), String.valueOf(device.remaining % 60),
                context.getString(device.timerAction == 0 ? R.string.off : R.string.on))
                : context.getString(R.string.no_timer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.start:
            case R.id.cancel_timer: {
                // Example: hours "1" and minutes "30" give 3600 + 1800 = 5400 seconds. Cancel
                // always sends 0 seconds. The action is 1 when the switch is checked and 0
                // otherwise.
                int seconds = v.getId() == R.id.start ? number(hourEdit) * 3600 + number(minuteEdit) * 60 : 0;
                setTimer(deviceAddress, seconds, actionSwitch.isChecked() ? 1 : 0);
                progressDialog.setMessage(getString(R.string.setting_timer));
                progressDialog.show();
                // Each press posts another copy. removeCallbacks in handleMessage and onDestroy
                // clears every pending copy at once.
                timeoutHandler.postDelayed(dismissRunnable, 5000);
                break;
            }
            default:
                break;
        }
    }

    static int number(EditText edit) {
        // Empty text counts as 0. Any other text goes to Integer.parseInt as it is.
        return TextUtils.isEmpty(edit.getText()) ? 0 : Integer.parseInt(edit.getText().toString());
    }

    @Override
    protected void handleMessage(Message msg) {
        DeviceInfo device = devices.get(deviceAddress);
        // All three conditions must hold. Replies of another kind or for another serial are
        // ignored, and so is a reply for a device no longer in the map.
        if (msg.what == 1007 && deviceAddress.equals(msg.obj) && device != null) {
            // A reply can end either wait, the first read or a set, so both runnables are
            // cancelled before the dialog closes.
            timeoutHandler.removeCallbacks(retryRunnable);
            timeoutHandler.removeCallbacks(dismissRunnable);
            progressDialog.dismiss();
            showTimeLeft(device);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending runnables are removed first, so none runs against the destroyed activity.
        timeoutHandler.removeCallbacks(retryRunnable);
        timeoutHandler.removeCallbacks(dismissRunnable);
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
