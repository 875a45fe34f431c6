/*
 * Static wrappers over one SharedPreferences file, so every caller reads and writes the same store
 * by key. Getters return the given default when a key is missing. Setters write with apply(),
 * which updates the in-memory values at once and saves to disk in the background.
 */
package com.quabelio.smartplugtr.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All app settings live in one preferences file; Wi-Fi passwords are stored under their plain SSID.
 */
public class PrefsHelper {
    private static final String FILE = "setting";

    private static SharedPreferences prefs(Context context) {
        // The preferences are looked up again on every call. MODE_PRIVATE keeps the file readable
        // only by this app.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        // As with SharedPreferences in general, a key stored under another type makes this getter
        // throw ClassCastException rather than return the default.
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // Each setter commits a single key, so writing several keys means several separate edits.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
