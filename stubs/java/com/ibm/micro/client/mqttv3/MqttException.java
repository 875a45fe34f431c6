// Stand-in for the IBM WebSphere MQTT v3 client API: MqttException, wrapping the Paho client's exception.
package com.ibm.micro.client.mqttv3;

public class MqttException extends Exception {
    public MqttException(Throwable cause) {
        super(cause);
    }
}
