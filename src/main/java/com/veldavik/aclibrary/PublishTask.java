/*
 * Runnable that captures a topic and message text when it is built and later publishes them
 * through the service's MQTT handler.
 */
package com.veldavik.aclibrary;

class PublishTask implements Runnable {
    final MessageService.MessageBroadcastReceiver receiver;
    final String topic;
    final String message;

    PublishTask(MessageService.MessageBroadcastReceiver receiver, String topic, String message) {
        this.receiver = receiver;
        this.topic = topic;
        this.message = message;
    }

    @Override
    public void run() {
        receiver.service.mqttHandler.publish(topic, message);
    }
}
