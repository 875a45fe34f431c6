/*
 * Sends a status query to the device over the setup socket, then re-posts itself every eight
 * seconds until queryTask is removed from the handler.
 */
package com.quabelio.smartplugtr;

import org.json.JSONException;
import org.json.JSONObject;

class QueryStatusRunnable implements Runnable {
    final ChooseWiFiActivity activity;

    QueryStatusRunnable(ChooseWiFiActivity activity) {
        this.activity = activity;
    }

    /**
     * 生成查询命令，Socket发送
     */
    @Override
    public void run() {
        try {
            JSONObject querycmd = new JSONObject();
            // When the device UUID is still unknown, "*" is sent in the devices field instead.
            querycmd.put("devices", activity.device.getUuid() == null ? "*" : activity.device.getUuid());
            JSONObject q = new JSONObject();
            q.put("querystatus", 2);
            querycmd.put("payload", q);
            activity.socketClient.send(querycmd.toString(), (byte) 2, activity.handler);
            // Repeats every 8000 ms; the repetition stops only when removeCallbacks(queryTask)
            // runs, as WifiHandler does on a reply and ScanTimeoutRunnable does on timeout.
            activity.handler.postDelayed(activity.queryTask, 8 * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
