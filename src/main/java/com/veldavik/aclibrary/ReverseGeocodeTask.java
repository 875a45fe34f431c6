/*
 * Turns a Location into a place-name string by calling a geocoding web service through HttpClient,
 * then reports the outcome to a Handler. run builds query parameters from the coordinates and the
 * locale language, parses the JSON reply, and joins the country, first-level area and locality
 * names taken from the first result. Success posts what 605 with the name as obj. A status other
 * than OK, or any exception, posts 606 with no object.
 */
package com.veldavik.aclibrary;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ReverseGeocodeTask implements Runnable {
    private final HttpClient httpClient;
    private final Handler mHandler;
    private final Location location;
    private final Context context;

    ReverseGeocodeTask(HttpClient httpClient, Location location, Context context, Handler handler) {
        this.httpClient = httpClient;
        this.location = location;
        this.context = context;
        this.mHandler = handler;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("latlng", location.getLatitude() + "," + location.getLongitude());
        params.put("sensor", String.valueOf(true));
        // Requests names in the language of the current configuration's locale.
        params.put("language", context.getResources().getConfiguration().locale.getLanguage());
        try {
            String res = httpClient.request("http://maps.google.cn/maps/api/geocode/json", params, false);
            JSONObject json = new JSONObject(res);
            if (json.getString("status").equals("OK")) {
                JSONArray results = json.getJSONArray("results");
                // Only the first result is used. An empty results array throws, and the catch
                // turns that into 606.
                JSONArray addressComponents = results.getJSONObject(0).getJSONArray(
                        "address_components");

                // address stays null when no component matches, so a 605 message can carry a null
                // obj.
                String address = null;

                for (int i = 0; i < addressComponents.length(); i++) {
                    JSONObject addressComponent = addressComponents.getJSONObject(i);
                    // Only the first entry of each component's types array is checked. Each match
                    // is prepended with no separator, so components listed as locality C, area B,
                    // then country A yield "ABC".
                    if (addressComponent.getJSONArray("types").getString(0).equals("country")) {
                        address = addressComponent.getString("long_name") + (address == null ? "" : address);

                    } else if (addressComponent.getJSONArray("types").getString(0)
                            .equals("administrative_area_level_1")) {
                        address = addressComponent.getString("long_name") + (address == null ? "" : address);

                    } else if (addressComponent.getJSONArray("types").getString(0)
                            .equals("locality")) {
                        address = addressComponent.getString("long_name") + (address == null ? "" : address);
                    }

                }

                Message msg = mHandler.obtainMessage();
                msg.what = 605;
                msg.obj = address;
                mHandler.sendMessage(msg);
            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = 606;
                mHandler.sendMessage(msg);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Message msg = mHandler.obtainMessage();
            msg.what = 606;
            mHandler.sendMessage(msg);
        }
    }
}
