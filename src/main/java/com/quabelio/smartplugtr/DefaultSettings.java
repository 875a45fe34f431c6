/*
 * Reads and writes the single settings row through an AcDatabaseHelper that follows the
 * application Context last passed to getInstance. getInstance records that Context and returns the
 * shared instance. Every query first goes through helper(), which rebuilds the helper when the
 * recorded Context has changed.
 */
package com.quabelio.smartplugtr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quabelio.database.AcDatabaseHelper;
import com.quabelio.entities.ReadingInfo;

/**
 * The user's settings row (table settings, id 1). The saved location comes back as the
 * ReadingInfo's location ("" when none is saved), and the city column as its city.
 */
class DefaultSettings {
    /** Context the shared instance (ConfigHolder) opens the database with; set by getInstance. */
    static Context appContext;

    private AcDatabaseHelper helper;
    private Context opened;

    DefaultSettings(Context context) {
        helper = new AcDatabaseHelper(context);
        opened = context;
    }

    /** The settings database of the Context getInstance was last given (a new process brings a new one). */
    private AcDatabaseHelper helper() {
        // Compared by identity, so the helper is rebuilt only when getInstance has recorded a
        // different Context object.
        if (opened != appContext) {
            opened = appContext;
            helper = new AcDatabaseHelper(opened);
        }
        return helper;
    }

    static DefaultSettings getInstance(Context context) {
        appContext = context.getApplicationContext();
        return ConfigHolder.defaultSettings;
    }

    ReadingInfo getLocationInfo() {
        ReadingInfo info = new ReadingInfo();
        info.setLocation("");
        Cursor c = helper().getReadableDatabase().rawQuery("SELECT location,city FROM settings WHERE id=?", new String[]{"1"});
        // With no row 1, location stays "" and city is left unset.
        if (c.moveToFirst()) {
            info.setLocation(c.isNull(0) ? "" : c.getString(0));
            info.setCity(c.isNull(1) ? "" : c.getString(1));
        }
        c.close();
        return info;
    }

    /** Saves the location; null clears it. */
    void save(ReadingInfo info) {
        ContentValues values = new ContentValues();
        values.put("location", info.getLocation() == null ? "" : info.getLocation());
        // update changes only an existing row 1; if there is none, nothing is saved.
        helper().getWritableDatabase().update("settings", values, "id=?", new String[]{"1"});
    }
}
