/*
 * Runs connectMqtt on the activity of the check task that queued it; it keeps no state of its own.
 */
package com.quabelio.smartplugtr;

/**
 * Class to execute the connection to the MQTT server
 */
class MqttConnectTask implements Runnable {
    final MqttConnectCheckTask parentTask;

    MqttConnectTask(MqttConnectCheckTask task) {
        this.parentTask = task;
    }

    @Override
    public void run() {
        parentTask.activity.connectMqtt();
    }
}
