// Stand-in for the IBM WebSphere MQTT v3 client API: MqttTopic, publishing through the Paho client.
package com.ibm.micro.client.mqttv3;

public class MqttTopic {
    private final org.eclipse.paho.client.mqttv3.MqttClient client;
    private final String name;

    MqttTopic(org.eclipse.paho.client.mqttv3.MqttClient client, String name) {
        this.client = client;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public MqttDeliveryToken publish(MqttMessage message) throws MqttException {
        try {
            return new MqttDeliveryToken(client.getTopic(name).publish(message));
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }
}
