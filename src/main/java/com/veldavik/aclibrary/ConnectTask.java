/*
 * Runnable that asks the service's MQTT handler to connect with the first and second entries of
 * the static credentials array and the static topics, passing the service handler.
 */
package com.veldavik.aclibrary;

class ConnectTask implements Runnable {
    final NetworkReceiver networkReceiver;

    ConnectTask(NetworkReceiver receiver) {
        networkReceiver = receiver;
    }

    @Override
    public void run() {
        networkReceiver.service.mqttHandler.connect(MessageService.credentials[0], MessageService.credentials[1], MessageService.topics, networkReceiver.service.handler);
    }
}
