// Stand-in for the IBM WebSphere MQTT v3 client API: MqttConnectOptions, the Paho client's options.
package com.ibm.micro.client.mqttv3;

public class MqttConnectOptions extends org.eclipse.paho.client.mqttv3.MqttConnectOptions {
}
