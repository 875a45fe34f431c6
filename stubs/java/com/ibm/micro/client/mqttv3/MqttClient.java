// Stand-in for the IBM WebSphere MQTT v3 client API: MqttClient, handing on to the Paho client (in-memory persistence).
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient {
    private final org.eclipse.paho.client.mqttv3.MqttClient client;

    public MqttClient(String serverURI, String clientId) throws MqttException {
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, new MemoryPersistence());
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    public void setCallback(final MqttCallback callback) {
        client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                callback.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
                // Only payload and QoS carry over; the retained and duplicate flags the IBM client
                // delivers are dropped.
                MqttMessage m = new MqttMessage(message.getPayload());
                m.setQos(message.getQos());
                callback.messageArrived(getTopic(topic), m);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.deliveryComplete(new MqttDeliveryToken(token));
            }
        });
    }

    public void connect(MqttConnectOptions options) throws MqttException {
        try {
            client.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void subscribe(String[] topicFilters, int[] qos) throws MqttException {
        try {
            client.subscribe(topicFilters, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    public void unsubscribe(String[] topicFilters) throws MqttException {
        try {
            client.unsubscribe(topicFilters);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    public MqttTopic getTopic(String topic) {
        return new MqttTopic(client, topic);
    }

    public void disconnect() throws MqttException {
        try {
            client.disconnect();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }
}
