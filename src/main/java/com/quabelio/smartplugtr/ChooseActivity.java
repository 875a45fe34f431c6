/*
 * Lets the user pick how to add a device after a connectivity check. initViews shows a checking
 * dialog and posts checkStarter on the handler. The check runnables, the handler and
 * UnclaimAllRunnable are all built with this activity and work through its package-visible fields.
 * Unclaiming runs on a single background thread. onDestroy cancels the pending start, stops that
 * thread and closes the dialog.
 */
package com.quabelio.smartplugtr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quabelio.view.LoadingDialog;

import digimagus.quabelio.acplug.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adding a device: checks that the internet is reachable over Wi-Fi, then offers the two ways
 * (SmartConfig: NewDeviceActivity; set-up mode: ChooseWiFiActivity) and unclaiming all devices.
 */
public class ChooseActivity extends BaseActivity implements View.OnClickListener {

    View unclaimButton;
    LoadingDialog progressDialog;
    boolean connected;
    View offlineView, onlineView;
    ChooseActivityHandler handler = new ChooseActivityHandler(this);
    Runnable checkStarter = new ChooseStartRunnable(this);
    int retryCount;
    /**
     * One worker thread, so unclaim requests run off the UI thread in order; shutdownNow in
     * onDestroy interrupts one still running.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    Runnable checkTask = new NetworkCheckRunnable(this);

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose);
        offlineView = findViewById(R.id.offline_view);
        onlineView = findViewById(R.id.online_view);
        unclaimButton = findViewById(R.id.unclaim_all);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.smart_config).setOnClickListener(this);
        findViewById(R.id.setup_mode).setOnClickListener(this);
        unclaimButton.setOnClickListener(this);
        progressDialog = new LoadingDialog(this).build(this);
        progressDialog.setMessage(getString(R.string.checking_internet)).show();
        // Posted rather than run here, so the check starts only after initViews has returned and
        // the dialog is up.
        handler.post(checkStarter);
    }

    @Override
    protected void onDestroy() {
        // Drops a check start still queued, so it cannot run against a destroyed activity.
        handler.removeCallbacks(checkStarter);
        executorService.shutdownNow();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.smart_config:
                open(NewDeviceActivity.class);
                break;
            case R.id.setup_mode:
                open(ChooseWiFiActivity.class);
                break;
            case R.id.unclaim_all:
                // Disabled before the task is queued, so a second tap cannot queue another
                // unclaim.
                unclaimButton.setEnabled(false);
                executorService.execute(new UnclaimAllRunnable(this));
                break;
        }
    }

    /** The chosen way takes this screen's place (its screens come back here with first_time). */
    private void open(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("first_time", getIntent().getBooleanExtra("first_time", false));
        startActivity(intent);
        finish();
    }
}
