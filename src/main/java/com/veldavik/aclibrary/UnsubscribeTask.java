/*
 * Runnable that unsubscribes the service's MQTT handler from the static topics. An MqttException
 * is printed and swallowed, so the caller gets no failure signal.
 */
package com.veldavik.aclibrary;

import com.ibm.micro.client.mqttv3.MqttException;

class UnsubscribeTask implements Runnable {
    final MessageService.MessageBroadcastReceiver receiver;

    UnsubscribeTask(MessageService.MessageBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        try {
            receiver.service.mqttHandler.unsubscribe(MessageService.topics);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
