/*
 * Wraps the single MQTT client used by the service, with every method synchronized so calls on
 * this object run one at a time. connect replaces any live client with a new one under a random id
 * suffix, then subscribes and reports through the given handler. subscribe and unsubscribe keep
 * their own copy of the topic list, so later calls can work out which topics to drop. The
 * connection state is mirrored into MessageService.connected.
 */
package com.veldavik.aclibrary;

import android.os.Handler;

import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The MQTT link of the service. connect/subscribe take the phone uuid and token (client id base,
 * user name, password) and the list of topics to subscribe, at QoS 1; commands go out at QoS 0.
 */
public class MqttHandler {
    /**
     * Receives 405 (connection lost or connect failed), 406 (message) and 200001 (connected).
     */
    public Handler handler;
    private MqttClient client;
    /**
     * The last list passed to subscribe, or kept by unsubscribe. It starts empty, so an
     * unsubscribe before any subscribe drops nothing.
     */
    private String[] subscribed = new String[0];

    public static MqttHandler getInstance() {
        return MqttHandlerHolder.handlerInstance;
    }

    public synchronized void connect(String uuid, String token, String[] topics, Handler handler) {
        // Stored before connecting so that a failure below is reported to the same handler.
        this.handler = handler;
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
            // A suffix from 0 to 999999 gives each connect its own client id, so two clients for
            // the same uuid rarely share one.
            client = new MqttClient(MessageService.mqttServer, uuid + "-" + new Random().nextInt(1000000));
            client.setCallback(new MqttCallbackImpl(this));
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(uuid);
            if (token != null) {
                options.setPassword(token.toCharArray());
            }
            client.connect(options);
            MessageService.connected = true;
            // subscribe catches its own errors, so 200001 is still sent when the subscription
            // fails.
            subscribe(uuid, token, topics);
            handler.sendEmptyMessage(200001);
        } catch (MqttException e) {
            e.printStackTrace();
            MessageService.connected = false;
            // A failed connect reports 405, the same code as a lost link, so the service tells the
            // app 200003 unless closing.
            handler.sendEmptyMessage(405);
        }
    }

    public synchronized void subscribe(String uuid, String token, String[] topics) {
        try {
            // Null or empty topics skip the broker call but still reset the record below.
            if (topics != null && topics.length > 0) {
                int[] qos = new int[topics.length];
                Arrays.fill(qos, 1);
                client.subscribe(topics, qos);
            }
            // Cloned so that later changes to the caller's array do not alter what unsubscribe
            // compares against; a failed subscribe leaves the old record.
            subscribed = topics == null ? new String[0] : topics.clone();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsubscribes every subscribed topic that is no longer in the given list (the service's
     * topic list after the removed topics were taken out of it).
     */
    public synchronized void unsubscribe(String[] topics) throws MqttException {
        List<String> keep = topics == null ? new ArrayList<String>() : Arrays.asList(topics);
        List<String> drop = new ArrayList<String>();
        for (String topic : subscribed) {
            if (!keep.contains(topic)) {
                drop.add(topic);
            }
        }
        // Replaced before the broker call, so the record is updated even if unsubscribe throws.
        // For example, subscribed [a,b,c] with topics [a] drops b and c.
        subscribed = keep.toArray(new String[0]);
        if (!drop.isEmpty() && client != null && client.isConnected()) {
            client.unsubscribe(drop.toArray(new String[0]));
        }
    }

    public synchronized void disconnect() {
        // Marked disconnected first, even if the client call below fails.
        MessageService.connected = false;
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public synchronized void publish(String topic, String message) {
        // Before any connect there is no client, and the message is dropped.
        if (client == null) {
            return;
        }
        try {
            MqttMessage mqttMessage = new MqttMessage(message.getBytes(StandardCharsets.UTF_8));
            mqttMessage.setQos(0);
            client.getTopic(topic).publish(mqttMessage);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
