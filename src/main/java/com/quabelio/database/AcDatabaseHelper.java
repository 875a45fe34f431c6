/*
 * Creates and resets the local SQLite schema for device, group, schedule, timer, settings and
 * phone records. SQLiteOpenHelper calls onCreate when "ac.db" is first created, building eight
 * tables and seeding one settings row and one phone row. When an existing file has a lower version
 * than 8, it calls onUpgrade, which drops all eight tables and rebuilds them, so stored rows are
 * discarded.
 */
package com.quabelio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AcDatabaseHelper extends SQLiteOpenHelper {

    public AcDatabaseHelper(Context context) {
        // Version 8 is compared with the version stored in the file; raising it makes existing
        // installs run onUpgrade.
        super(context, "ac.db", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Most columns have no declared type, which SQLite accepts, so any value type can be
        // stored in them.
        db.execSQL("CREATE TABLE hidedevice(id INTEGER PRIMARY KEY AUTOINCREMENT,name,serial,uuid,mac,product,factory,jtime)");
        Log.e("ACSQLHelper","HIDE:  CREATE TABLE hidedevice(id INTEGER PRIMARY KEY AUTOINCREMENT,name,serial,uuid,mac,product,factory,jtime)");
        db.execSQL("CREATE TABLE schedule(id INTEGER PRIMARY KEY AUTOINCREMENT,groupId,airtime,senable,endtime,eenable,airweek,repeat)");
        Log.e("ACSQLHelper","SCHEDULE:  CREATE TABLE schedule(id INTEGER PRIMARY KEY AUTOINCREMENT,groupId,airtime,senable,endtime,eenable,airweek,repeat)");
        db.execSQL("CREATE TABLE settings(id INTEGER PRIMARY KEY,location,countryNO,price,unit,privacy,city)");
        db.execSQL("CREATE TABLE devices(id INTEGER PRIMARY KEY AUTOINCREMENT,name,serial ,devtype,uuid,token,mac,location,countryNO,price,currency,devsn)");
        db.execSQL("CREATE TABLE groups(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT)");
        db.execSQL("CREATE TABLE phone(id INTEGER PRIMARY KEY,mac,type,uuid,token)");
        // There is no primary key or unique constraint, so duplicate id and serial pairs are
        // accepted.
        db.execSQL("CREATE TABLE group_device(id INTEGER,serial TEXT)");
        db.execSQL("CREATE TABLE timer(id INTEGER PRIMARY KEY AUTOINCREMENT,action,timeleft,enable,timestamp,switch_icon,remaining,serial)");
        // The single settings row gets the fixed id 1 with price 1.8, unit KWh and privacy 1;
        // inserting id 1 again would violate the primary key.
        db.execSQL("INSERT INTO settings(id,location,countryNO,price,unit,privacy,city) values(1,'','',1.8,'KWh',1,'')");
        db.execSQL("INSERT INTO phone(id,mac,type,uuid,token) VALUES(1,'','android','','')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS hidedevice");
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS devices");
        db.execSQL("DROP TABLE IF EXISTS groups");
        db.execSQL("DROP TABLE IF EXISTS phone");
        db.execSQL("DROP TABLE IF EXISTS group_device");
        db.execSQL("DROP TABLE IF EXISTS schedule");
        db.execSQL("DROP TABLE IF EXISTS timer");
        // Rebuilding after the drops recreates the tables and restores both seed rows.
        onCreate(db);
    }
}
