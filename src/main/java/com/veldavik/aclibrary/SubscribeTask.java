/*
 * Runnable that subscribes to the static topics with the stored credentials when the static
 * connected flag is set, and otherwise starts a full connect with the same values and the service
 * handler.
 */
package com.veldavik.aclibrary;

class SubscribeTask implements Runnable {
    final MessageService.MessageBroadcastReceiver receiver;

    SubscribeTask(MessageService.MessageBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (MessageService.connected) {
            receiver.service.mqttHandler.subscribe(MessageService.credentials[0], MessageService.credentials[1], MessageService.topics);
        } else {
            receiver.service.mqttHandler.connect(MessageService.credentials[0], MessageService.credentials[1], MessageService.topics, receiver.service.handler);
        }
    }
}
