/*
 * Runnable that reaches the service through the broadcast receiver it was built with and tells the
 * MQTT handler to disconnect.
 */
package com.veldavik.aclibrary;

class DisconnectTask implements Runnable {
    final MessageService.MessageBroadcastReceiver receiver;

    DisconnectTask(MessageService.MessageBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.service.mqttHandler.disconnect();
    }
}
