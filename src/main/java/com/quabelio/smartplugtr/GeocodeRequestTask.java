/*
 * Geocodes the typed location through the Google geocoding service, in the language of the current
 * locale. It always posts exactly one message with what 2 to the activity's handler, carrying the
 * reply text, or an empty string on failure.
 */
package com.quabelio.smartplugtr;

import android.os.Message;

import digimagus.quabelio.acplug.R;

import java.util.HashMap;
import java.util.Map;

class GeocodeRequestTask implements Runnable {
    final LocationActivity activity;

    GeocodeRequestTask(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Message msg = activity.handler.obtainMessage();
        String rslt;
        try {
            Map<String, String> param = new HashMap<String, String>();
            // All spaces are removed, not just trimmed, before the text is sent as the address, so
            // " New York " becomes "NewYork".
            rslt = activity.locationEdit.getText().toString().trim().replace(" ", "");
            param.put("address", rslt);
            param.put("key", activity.getString(R.string.google_map_key));
            param.put("language", activity.getResources().getConfiguration().locale.getLanguage());
            rslt = activity.service.request("https://maps.googleapis.com/maps/api/geocode/json", param, false);
            msg.obj = rslt;
        } catch (Exception e) {
            e.printStackTrace();
            msg.obj = "";
        }

        msg.what = 2;
        activity.handler.sendMessage(msg);
    }
}
