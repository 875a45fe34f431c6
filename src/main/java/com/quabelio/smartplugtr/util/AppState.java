/*
 * Static fields shared by every screen in the process, plus small static checks: email form,
 * SQL-like characters in user text, and device type codes against one fixed list. It also has a
 * short toast helper. Nothing here is saved, so in a new process the fields start again as null or
 * false.
 */
package com.quabelio.smartplugtr.util;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Process-wide state: the five device-type slots the main list shows (written by GuideActivity and
 * put back by the light screens) and a few flags.
 */
public class AppState {
    public static String deviceType;
    public static String secondDeviceType;
    public static String thirdDeviceType;
    public static String fourthDeviceType;
    public static String fifthDeviceType;
    /** Set by a push message, shown as the More tab's badge. */
    public static boolean hasNewMessage;
    /** Set when the device list changed behind the main screen (devices hidden or added). */
    public static boolean needRefresh;
    public static boolean eventsLoading;

    /** Type codes (the devtype after its 6-character prefix) the app can show and control. */
    private static final List<String> SUPPORTED_TYPES = Arrays.asList("100301", "100302", "100401", "100202",
            "100402", "100203", "100204", "100501", "100601", "100701");
    /**
     * (?i) makes the match ignore case. The \b marks restrict keywords to whole words, so "select"
     * matches and "selection" does not. A single quote, double quote, semicolon or "--" matches
     * anywhere.
     */
    private static final Pattern SQL_KEYWORD = Pattern.compile(
            "(?i).*('|\"|;|--|\\b(select|insert|update|delete|drop|alter|create|union|where|exec)\\b).*");

    public static boolean isValidEmail(String email) {
        // Null gives false without using the matcher. matches() needs the whole string to be an
        // address, so a trailing space makes it fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** typeCode: the devtype after its prefix; prefix: its first 6 characters. */
    public static boolean isSupported(String typeCode, String prefix) {
        // Exact list lookup: "100301" gives true and "100303" gives false.
        return SUPPORTED_TYPES.contains(typeCode);
    }

    /** modelId: the "type" of a discovery reply; version: its "firm". */
    public static boolean isSupportedDevice(String modelId, String version) {
        return SUPPORTED_TYPES.contains(modelId);
    }

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean containsSqlKeyword(String text) {
        // Null gives false. "Tom's" gives true because of the quote, "DROP it" gives true because
        // of the keyword, and "dropped" gives false.
        return text != null && SQL_KEYWORD.matcher(text).matches();
    }
}
