package com.veldavik.aclibrary;

class SubscribeTask implements Runnable {
    final MessageService.MessageBroadcastReceiver receiver;

    SubscribeTask(MessageService.MessageBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (MessageService.connected) {
            receiver.service.mqttHandler.subscribe(MessageService.topics[0], MessageService.topics[1], MessageService.qos);
        } else {
            receiver.service.mqttHandler.connect(MessageService.topics[0], MessageService.topics[1], MessageService.qos, receiver.service.handler);
        }
    }
}
