/*
 * Maps the app's SQLite tables to DeviceInfo, GroupDevice and ScheduleInfo objects and back. Every
 * public method except getPhoneInfo is synchronized, so calls through one manager never overlap;
 * getPhoneInfo reads through the synchronized getUser. Reads open a cursor, copy its rows into
 * newly made objects and close it. Groups span two tables: groups holds the name by id, and
 * group_device holds the member serial numbers, which getGroup joins back to the devices rows.
 */
package com.quabelio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.GroupDevice;
import com.quabelio.entities.GroupSchedule;
import com.quabelio.entities.PhoneInfo;
import com.quabelio.entities.ScheduleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the tables of AcDatabaseHelper: devices, phone (row 1 = this phone's cloud
 * credentials), hidedevice, groups, group_device and schedule.
 */
public class DatabaseManager {
    private final AcDatabaseHelper helper;

    public DatabaseManager(AcDatabaseHelper helper) {
        this.helper = helper;
    }

    /** Every stored device, keyed by serial number. */
    public synchronized Map<String, DeviceInfo> getDevices() {
        // LinkedHashMap keeps the cursor's order, and a repeated serial keeps the later row.
        Map<String, DeviceInfo> devices = new LinkedHashMap<String, DeviceInfo>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM devices", null);
        while (c.moveToNext()) {
            DeviceInfo info = readDevice(c);
            devices.put(info.getSerialNumber(), info);
        }
        c.close();
        return devices;
    }

    /** Inserts the device, or updates the row that has its serial number. */
    public synchronized void saveDevice(DeviceInfo info) {
        ContentValues v = new ContentValues();
        v.put("name", info.getLabel());
        v.put("serial", info.getSerialNumber());
        v.put("devtype", info.getDevType());
        v.put("uuid", info.getUuid());
        v.put("token", info.getToken());
        v.put("mac", info.getMac());
        v.put("location", info.getLocation());
        v.put("countryNO", info.getCountry());
        v.put("price", info.getPrice());
        v.put("currency", info.getCurrency());
        v.put("devsn", info.getDevSn());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Tries an update first and inserts only when no row has the serial. Only a fresh insert
        // sets the code, to the new row id, which is -1 if the insert fails.
        if (db.update("devices", v, "serial=?", new String[]{info.getSerialNumber()}) == 0) {
            info.setCode((int) db.insert("devices", null, v));
        }
    }

    /** The phone's credentials: devSn = mac column, devType = type, uuid, token. */
    public synchronized DeviceInfo getUser() {
        DeviceInfo user = new DeviceInfo();
        // Only row 1 is read. When it is missing, the DeviceInfo comes back as newly made.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT mac,type,uuid,token FROM phone WHERE id=1", null);
        if (c.moveToFirst()) {
            user.setDevSn(c.getString(0));
            user.setDevType(c.getString(1));
            user.setUuid(c.getString(2));
            user.setToken(c.getString(3));
        }
        c.close();
        return user;
    }

    public synchronized void saveUser(DeviceInfo user) {
        // Update only: when row 1 does not exist, nothing is written.
        helper.getWritableDatabase().execSQL("UPDATE phone SET mac=?,type=?,uuid=?,token=? WHERE id=1",
                new Object[]{user.getDevSn(), user.getDevType(), user.getUuid(), user.getToken()});
    }

    /** The phone row as PhoneInfo: its uuid and token. */
    public PhoneInfo getPhoneInfo() {
        // Not synchronized itself; getUser holds the lock for the read.
        DeviceInfo user = getUser();
        PhoneInfo phone = new PhoneInfo();
        phone.setUuid(user.getUuid());
        phone.setToken(user.getToken());
        return phone;
    }

    /** Hidden devices: serial number to name. */
    public synchronized Map<String, String> getHiddenDevices() {
        Map<String, String> hidden = new HashMap<String, String>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT serial,name FROM hidedevice", null);
        while (c.moveToNext()) {
            // A repeated serial keeps the later row's name.
            hidden.put(c.getString(0), c.getString(1));
        }
        c.close();
        return hidden;
    }

    /** Moves the device from the devices table to the hidedevice table. */
    public synchronized void hideDevice(String serial, String name) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The insert runs before the delete. jtime is the hide time in epoch milliseconds.
        db.execSQL("INSERT INTO hidedevice(name,serial,jtime) VALUES(?,?,?)", new Object[]{name, serial, System.currentTimeMillis()});
        db.execSQL("DELETE FROM devices WHERE serial=?", new Object[]{serial});
    }

    /** Every group with its members, keyed by group id. */
    public synchronized Map<Integer, GroupDevice> getGroups() {
        Map<Integer, GroupDevice> groups = new LinkedHashMap<Integer, GroupDevice>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT id FROM groups", null);
        while (c.moveToNext()) {
            // getGroup runs its own queries for each id while this cursor is still open. It takes
            // the lock again, which Java monitors allow for the same thread.
            groups.put(c.getInt(0), getGroup(c.getInt(0)));
        }
        c.close();
        return groups;
    }

    /** The group with its members (serial number to DeviceInfo), or null. */
    public synchronized GroupDevice getGroup(int id) {
        // A missing row gives null, so callers must check. Because of the join in getGroupDevices,
        // members are only devices still present in the devices table.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT name FROM groups WHERE id=?", new String[]{String.valueOf(id)});
        GroupDevice group = null;
        if (c.moveToFirst()) {
            group = new GroupDevice();
            group.setCode(id);
            group.setLabel(c.getString(0));
            Map<String, DeviceInfo> members = new LinkedHashMap<String, DeviceInfo>();
            for (DeviceInfo info : getGroupDevices(id)) {
                members.put(info.getSerialNumber(), info);
            }
            group.setMembers(members);
        }
        c.close();
        return group;
    }

    /** Inserts a new group (code 0; its new id is set as code) or renames it; stores its members. */
    public synchronized void save(GroupDevice group) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("name", group.getLabel());
        if (group.getCode() == 0) {
            // Code 0 means not stored yet, and the insert's row id becomes the code: a new group
            // that gets id 5 has its members stored under 5.
            group.setCode((int) db.insert("groups", null, v));
        } else {
            db.update("groups", v, "id=?", new String[]{String.valueOf(group.getCode())});
        }
        // Null members leave the stored member list as it is. Any map, even an empty one, replaces
        // the list wholly: one delete, then one insert per key.
        if (group.getMembers() != null) {
            db.execSQL("DELETE FROM group_device WHERE id=?", new Object[]{group.getCode()});
            // Only the keys are stored, as serial numbers.
            for (Object serial : group.getMembers().keySet()) {
                db.execSQL("INSERT INTO group_device(id,serial) VALUES(?,?)", new Object[]{group.getCode(), serial});
            }
        }
    }

    public synchronized LinkedList<DeviceInfo> getGroupDevices(int groupId) {
        LinkedList<DeviceInfo> list = new LinkedList<DeviceInfo>();
        // The join on serial drops members whose devices row was deleted or hidden. There is no
        // ORDER BY, so the order is whatever SQLite returns.
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT d.* FROM devices d JOIN group_device g ON d.serial=g.serial WHERE g.id=?", new String[]{String.valueOf(groupId)});
        while (c.moveToNext()) {
            list.add(readDevice(c));
        }
        c.close();
        return list;
    }

    public synchronized void removeGroupDevice(int groupId, String serial) {
        helper.getWritableDatabase().execSQL("DELETE FROM group_device WHERE id=? AND serial=?", new Object[]{groupId, serial});
    }

    public synchronized void removeDevice(String serial) {
        helper.getWritableDatabase().execSQL("DELETE FROM devices WHERE serial=?", new Object[]{serial});
    }

    /** Deletes the group with its member list. */
    public synchronized void removeGroup(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes by id in both tables; an unknown id deletes nothing and raises no error.
        db.execSQL("DELETE FROM groups WHERE id=?", new Object[]{id});
        db.execSQL("DELETE FROM group_device WHERE id=?", new Object[]{id});
    }

    /** Log out: forgets the account's devices, hidden devices and groups with their members and schedules. */
    public synchronized void clearAccount() {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String table : new String[]{"devices", "hidedevice", "groups", "group_device", "schedule"}) {
            // The table names are fixed constants, so the concatenated SQL takes no outside input.
            // phone is not in the list, so its row is kept.
            db.execSQL("DELETE FROM " + table);
        }
    }

    /**
     * Stores a group's schedule: airtime/endtime = minutes of the day (hour * 60 + minute), senable/eenable
     * = whether each time is set, airweek = the day mask of the on time, repeat.
     */
    public synchronized void saveSchedule(GroupSchedule s, int groupId) {
        // An on time of 07:30 and an off time of 22:15 store airtime 450 and endtime 1335. endDays
        // is not written, and getSchedules reuses airweek for both masks.
        helper.getWritableDatabase().execSQL("INSERT INTO schedule(groupId,airtime,senable,endtime,eenable,airweek,repeat) VALUES(?,?,?,?,?,?,?)",
                new Object[]{groupId, s.startHour * 60 + s.startMinute, s.startEnable, s.endHour * 60 + s.endMinute, s.endEnable,
                        s.startDays, s.repeat});
    }

    /** The group's schedules as stored (scheduleId = row id, startWeek = endWeek = airweek, enable 1), in row order. */
    public synchronized List<ScheduleInfo> getSchedules(int groupId) {
        List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
        // CAST makes the text argument match the integer column, because rawQuery binds every
        // argument as a string.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT id,airtime,senable,endtime,eenable,airweek,repeat FROM schedule WHERE groupId=CAST(? AS INTEGER) ORDER BY id",
                new String[]{String.valueOf(groupId)});
        while (c.moveToNext()) {
            ScheduleInfo s = new ScheduleInfo();
            // index is the position in this list (0, 1, ...), not the row id.
            s.index = list.size();
            s.scheduleId = c.getInt(0);
            // Splits the minutes back apart: 1335 gives hour 22 and minute 15. The set flags land
            // in startSecond and endSecond.
            s.startHour = c.getInt(1) / 60;
            s.startMinute = c.getInt(1) % 60;
            s.startSecond = c.getInt(2);
            s.endHour = c.getInt(3) / 60;
            s.endMinute = c.getInt(3) % 60;
            s.endSecond = c.getInt(4);
            s.startWeek = c.getInt(5);
            s.endWeek = s.startWeek;
            s.repeat = c.getInt(6);
            // enable is not stored, so every schedule read back comes out enabled.
            s.enable = 1;
            list.add(s);
        }
        c.close();
        return list;
    }

    public synchronized void removeSchedule(int id) {
        helper.getWritableDatabase().execSQL("DELETE FROM schedule WHERE id=?", new Object[]{id});
    }

    private DeviceInfo readDevice(Cursor c) {
        DeviceInfo info = new DeviceInfo();
        // Columns are found by name, so the same reader serves SELECT * in getDevices and d.* in
        // getGroupDevices.
        info.setCode(c.getInt(c.getColumnIndex("id")));
        info.setLabel(c.getString(c.getColumnIndex("name")));
        info.setSerialNumber(c.getString(c.getColumnIndex("serial")));
        info.setDevType(c.getString(c.getColumnIndex("devtype")));
        info.setUuid(c.getString(c.getColumnIndex("uuid")));
        info.setToken(c.getString(c.getColumnIndex("token")));
        info.setMac(c.getString(c.getColumnIndex("mac")));
        info.setLocation(c.getString(c.getColumnIndex("location")));
        info.setCountry(c.getString(c.getColumnIndex("countryNO")));
        info.setPrice(c.getDouble(c.getColumnIndex("price")));
        info.setCurrency(c.getString(c.getColumnIndex("currency")));
        info.setDevSn(c.getString(c.getColumnIndex("devsn")));
        return info;
    }
}
