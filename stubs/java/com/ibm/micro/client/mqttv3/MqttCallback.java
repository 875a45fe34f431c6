// Stand-in for the IBM WebSphere MQTT v3 client API: MqttCallback, fed by the Paho client's callback.
package com.ibm.micro.client.mqttv3;

public interface MqttCallback {
    void connectionLost(Throwable cause);

    void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;

    void deliveryComplete(MqttDeliveryToken token);
}
