/*
 * Makes the same choice as SubscribeTask. When the static connected flag is set, it subscribes to
 * the shared topics with the stored credentials. Otherwise it connects first, passing the service
 * handler. Each branch also writes an error-level log line naming its action.
 */
package com.veldavik.aclibrary;

import android.util.Log;

class SubscribeWithLogTask implements Runnable {
    final MessageService.MessageBroadcastReceiver receiver;

    SubscribeWithLogTask(MessageService.MessageBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (MessageService.connected) {
            Log.e("MessageService", "PHONE_SUBSCRIBE_MQTT_MESSAGE" + "   " + "订阅消息" + "     ");
            receiver.service.mqttHandler.subscribe(MessageService.credentials[0], MessageService.credentials[1], MessageService.topics);
        } else {
            Log.e("MessageService", "PHONE_SUBSCRIBE_MQTT_MESSAGE" + "   " + "连接MQTT" + "     ");
            receiver.service.mqttHandler.connect(MessageService.credentials[0], MessageService.credentials[1], MessageService.topics, receiver.service.handler);
        }
    }
}
