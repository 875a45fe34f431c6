package com.veldavik.aclibrary;

class ConnectTask implements Runnable {
    final ReceiverWrapper receiverHolder;

    ConnectTask(ReceiverWrapper receiverWrapper) {
        receiverHolder = receiverWrapper;
    }

    @Override
    public void run() {
        receiverHolder.receiver.mqttHandler.connect(MessageService.topics[0], MessageService.topics[1], MessageService.qos, receiverHolder.receiver.handler);
    }
}
