/*
 * Null-tolerant wrappers over org.json getters. A null source gives the default or null, but a
 * present source uses the strict get methods, so a missing key or wrong type throws JSONException
 * instead of returning the default.
 */
package com.quabelio.smartplugtr.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static double optDouble(final JSONObject source, String key, double defaultValue) throws JSONException {
		return source != null ? source.getDouble(key) : defaultValue;
	}

	public static int optInt(final JSONObject source, String key, int defaultValue) throws JSONException {
		return source != null ? source.getInt(key) : defaultValue;
	}

	public static String optString(final JSONObject source, String key, String defaultValue) throws JSONException {
		String result = defaultValue;
		if (source != null) {
			// The getString call on a present key throws rather than returning null, so
			// defaultValue is used only for a null source.
			String value = source.getString(key);
			if (value != null) {
				result = value;
			}
		}
		return result;
	}

	public static JSONArray optJSONArray(final JSONObject source, String key) throws JSONException {
		return source != null ? source.getJSONArray(key) : null;
	}

	public static JSONObject optJSONObject(final JSONObject source, String key) throws JSONException {
		return source != null ? source.getJSONObject(key) : null;
	}
}
