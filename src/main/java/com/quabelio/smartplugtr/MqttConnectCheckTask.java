/*
 * Queues a connect attempt only when MessageService reports no connection; the queued
 * MqttConnectTask reaches the activity through this task's activity field, so nothing else is
 * passed along.
 */
package com.quabelio.smartplugtr;

import com.veldavik.aclibrary.MessageService;

/**
 * Checks whether the message service is connected.
 * If not, the connection is executed again on the activity's executor.
 */
class MqttConnectCheckTask implements Runnable {
    final BaseActivity activity;

    MqttConnectCheckTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(!MessageService.connected) {
            activity.executor.execute(new MqttConnectTask(this));
        }
    }

}
