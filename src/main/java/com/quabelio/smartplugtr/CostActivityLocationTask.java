/*
 * Background job that turns the device location into a country name and reports it to the
 * activity's handler. It reverse-geocodes the coordinates over HTTP and takes the first result's
 * first address component whose first type is "country". It then posts message 256 with that
 * component's long name. Every other outcome posts 257: no location, no status field, a non-OK
 * status, no country component, or an exception.
 */
package com.quabelio.smartplugtr;

import android.location.Location;
import android.os.Message;
import android.util.Log;

import com.veldavik.aclibrary.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CostActivityLocationTask implements Runnable {
	final CostActivity activity;

	CostActivityLocationTask(CostActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Location location = activity.getLocation();
			if (location != null) {
				Map<String, String> paramters = new HashMap<String, String>();
				// Coordinates are sent as "lat,lng" and the language as the UI locale's code, so
				// names come back in the language the handler compares against.
				paramters.put("latlng", location.getLatitude() + "," + location.getLongitude());
				paramters.put("sensor", String.valueOf(true));
				paramters.put("language", activity.getResources().getConfiguration().locale.getLanguage());
				Log.e("CostActivity", "latlng=" + location.getLatitude() + "," + location.getLongitude() + "&sensor=" + String.valueOf(true) + "&language=" + activity.getResources().getConfiguration().locale.getLanguage());
				String data = HttpClient.getInstance().request("http://maps.google.cn/maps/api/geocode/json", paramters, false);
				JSONObject jsonObject = new JSONObject(data);
				// A response without a status field is treated as a failure.
				if (jsonObject.has("status")) {
					String gpsResult = null;
					if (jsonObject.getString("status").equals("OK")) {
						JSONArray results = jsonObject.getJSONArray("results");
						if (results.length() > 0) {
							JSONArray addressComponents = results.getJSONObject(0).getJSONArray("address_components");
							for (int i = 0; i < addressComponents.length(); i++) {
								Log.e("CostActivity", "  " + addressComponents.get(i));
								JSONObject address = addressComponents.getJSONObject(i);
								if (address.has("types")) {
									JSONArray types = address.getJSONArray("types");
									// Only the first type of each component is checked. For
									// example, ["country","political"] matches but
									// ["political","country"] does not.
									if (types.length() >= 1 && "country".equals(types.getString(0))) {
										gpsResult = address.getString("long_name");
										break;
									}
								}
							}
						}
					}
					// gpsResult stays null for a non-OK status, an empty results array or no
					// country component, and each of these is reported as 257.
					Message message = activity.handler.obtainMessage();
					if (gpsResult == null) {
						message.what = 257;
					} else {
						message.what = 256;
						message.obj = gpsResult;
					}
					activity.handler.sendMessage(message);
				} else {
					Message message = activity.handler.obtainMessage();
					message.what = 257;
					activity.handler.sendMessage(message);
				}
			} else {
				Log.e("CostActivity", "没有获取到定位");
				Message message = activity.handler.obtainMessage();
				message.what = 257;
				activity.handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = activity.handler.obtainMessage();
			message.what = 257;

			activity.handler.sendMessage(message);
		}
	}
}
