// Stand-in for the IBM WebSphere MQTT v3 client API: MqttDeliveryToken, holding the Paho client's token.
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class MqttDeliveryToken {
    final IMqttDeliveryToken token;

    MqttDeliveryToken(IMqttDeliveryToken token) {
        this.token = token;
    }
}
