/*
 * Turns MQTT client callbacks into Android Messages sent to the handler held by the MqttHandler,
 * so processing happens on that handler's thread rather than inside the client callback.
 */
package com.veldavik.aclibrary;

import android.os.Message;

import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttTopic;

class MqttCallbackImpl implements MqttCallback {
    final MqttHandler mqttHandler;

    MqttCallbackImpl(MqttHandler mqttHandler) {
        this.mqttHandler = mqttHandler;
    }

    @Override
    public void connectionLost(Throwable throwable) {
        Message m = mqttHandler.handler.obtainMessage();
        // Only the code 405 is sent, and the throwable is not forwarded.
        m.what = 405;
        mqttHandler.handler.sendMessage(m);
    }

    @Override
    public void messageArrived(MqttTopic topic, MqttMessage mqttMessage) {
        Message m = mqttHandler.handler.obtainMessage();
        m.what = 406;
        // Payload bytes are decoded with the platform default charset, and the topic is dropped,
        // so receivers cannot tell topics apart.
        m.obj = new String(mqttMessage.getPayload());
        mqttHandler.handler.sendMessage(m);
    }

    /**
     * Nothing is reported when a delivery completes.
     */
    @Override
    public void deliveryComplete(MqttDeliveryToken mqttDeliveryToken) {

    }
}
