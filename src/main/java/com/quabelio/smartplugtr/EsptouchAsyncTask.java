/*
 * Runs ESP touch provisioning off the UI thread and reports the outcome to the new-device screen's
 * handler. It takes four String parameters, which are the SSID, the BSSID, the password and a
 * hidden flag. doInBackground builds the task under the lock and blocks until it has a result.
 * onPostExecute then turns that result into message 101 with the BSSID or message 102 with a
 * failure text.
 */
package com.quabelio.smartplugtr;

import android.os.AsyncTask;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;

import digimagus.quabelio.acplug.R;

class EsptouchAsyncTask extends AsyncTask {
    final NewDeviceActivity activity;
    private IEsptouchTask esptouchTask;
    /**
     * Guards creation of esptouchTask so that it is assigned as one step.
     */
    private final Object lock;

    EsptouchAsyncTask(NewDeviceActivity newDeviceActivity) {
        this.lock = new Object();
        this.activity = newDeviceActivity;
    }

    protected IEsptouchResult executeTask(String... strings) {
        // Only the exact string "YES" marks the SSID as hidden; "yes", "NO" or any other value
        // gives false.
        boolean ssidHidden = true;
        synchronized (this.lock) {
            String ssid = strings[0];
            String bssid = strings[1];
            String password = strings[2];
            if (!strings[3].equals("YES")) {
                ssidHidden = false;
            }
            this.esptouchTask = new EsptouchTask(ssid, bssid, password, ssidHidden, this.activity);
        }
        // Blocks the worker thread until the device answers or the task gives up.
        return this.esptouchTask.executeForResult();
    }

    protected void onPreExecute() {
    }

    protected void handleResult(IEsptouchResult iEsptouchResult) {
        // A cancelled result sends nothing, so the screen gets neither success nor failure.
        if (!iEsptouchResult.isCancelled()) {
            if (iEsptouchResult.isSuc()) {
                // Stores the device's IP for later steps before the success message reaches the
                // handler.
                this.activity.joinedAddress = iEsptouchResult.getInetAddress().getHostAddress();
                this.activity.handler.obtainMessage(101, iEsptouchResult.getBssid()).sendToTarget();
            } else {
                this.activity.handler.obtainMessage(102, this.activity.getString(R.string.configuring_fail)).sendToTarget();
            }
        }
    }

    protected Object doInBackground(Object[] objArr) {
        // Arrays.copyOf into String[] throws ArrayStoreException if any parameter is not a String,
        // and fewer than four parameters fail later on the index.
        return executeTask(java.util.Arrays.copyOf(objArr, objArr.length, String[].class));
    }

    protected void onPostExecute(Object obj) {
        handleResult((IEsptouchResult) obj);
    }
}
