/*
 * Calls connectMqtt on the handler's activity while the shared static reconnectAttempts counter is
 * above zero, using up one attempt per run and logging the MQTT server; at zero, a run does
 * nothing.
 */
package com.quabelio.smartplugtr;

import android.util.Log;

import com.veldavik.aclibrary.MessageService;

/**
 * Reconnects to the MQTT server while reconnect attempts remain.
 */
class MqttReconnectTask implements Runnable {
    final MessageHandler holder;

    MqttReconnectTask(MessageHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if(BaseActivity.reconnectAttempts>0){
            holder.activity.connectMqtt();
            BaseActivity.reconnectAttempts--;
            Log.e("BaseActivity_TAG", " MQTT connMQTTServer   "+ MessageService.mqttServer);
        }
    }
}
