package com.veldavik.aclibrary;

class ConnectTask implements Runnable {
    final NetworkReceiver networkReceiver;

    ConnectTask(NetworkReceiver receiver) {
        networkReceiver = receiver;
    }

    @Override
    public void run() {
        networkReceiver.service.mqttHandler.connect(MessageService.topics[0], MessageService.topics[1], MessageService.qos, networkReceiver.service.handler);
    }
}
