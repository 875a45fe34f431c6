/*
 * Runnable that, only when the service already holds an MQTT client, sets the shared static
 * closing flag and then disconnects that client.
 */
package com.veldavik.aclibrary;

import android.util.Log;

class CloseConnectionTask implements Runnable {
    final MessageService service;

    CloseConnectionTask(MessageService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.mqttClient != null) {
            Log.e("MessageService", "closeThread");
            // Set before disconnect so the flag is already true while the disconnect runs.
            MessageService.closing = true;
            service.mqttClient.disconnect();
        }
    }
}
