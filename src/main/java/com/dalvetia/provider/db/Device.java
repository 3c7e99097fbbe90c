/*
 * Maps one row of the devices table to a plain object and back. putValues turns the public fields
 * into ContentValues and stamps the current time. Reads query a ContentResolver on the URI from
 * getContentUri, and setValues copies each cursor row back into fields, including the inherited
 * _id and timestamp. The database helper runs createTable once, so its column names must match the
 * constants used here.
 */
package com.dalvetia.provider.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.ArrayList;

public class Device extends AbsData {

    public static final String TABLE_NAME = "devices";
    /**
     * These column names are shared by createTable, putValues, setValues and the query filter. A
     * database already created at version 1 keeps its old names if one of these values changes.
     */
    private static final String DEVICE_ID = "device_id";
    private static final String TITLE = "title";
    private static final String ROOM_ID = "roomId";
    private static final String ROOM_DESC = "roomDesc";
    private static final String DTYPE = "dtype";
    private static final String LOGINER = "loginer";

    public String deviceId;
    public String title;
    public String roomId;
    public String roomDesc;
    public String dtype;
    public String loginer;

    public Device() {

    }

    public Device(String id, String txt, String irid, String desc, String dt, String user) {
        deviceId = id;
        title = txt;
        roomId = irid;
        roomDesc = desc;
        dtype = dt;
        loginer = user;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * 构造创建表的SQL语句
     */
    public static String createTable() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(TABLE_NAME).append("(");
        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(DEVICE_ID).append(" STRING, ");
        sql.append(TITLE).append(" STRING, ");
        sql.append(ROOM_ID).append(" STRING, ");
        sql.append(ROOM_DESC).append(" STRING, ");
        sql.append(DTYPE).append(" STRING, ");
        sql.append(LOGINER).append(" STRING, ");
        // The last column has no trailing comma, so the statement ends "...loginer STRING,
        // timestamp LONG );".
        sql.append("timestamp").append(" LONG ").append(");");
        return sql.toString();
    }

    /**
     * 获取全部device数据
     */
    public static ArrayList<Device> queryDevice(Context context) {
        ArrayList<Device> accounts = new ArrayList<Device>();
        Uri contentUri = getContentUri(Device.class, context);
        ContentResolver contentResolver = context.getContentResolver();
        // Newest rows come first, because putValues stamps every write with the current time in
        // milliseconds.
        String order = "timestamp desc";
        // A null projection returns every column, which setValues needs because it looks up each
        // column by name.
        Cursor cursor = contentResolver.query(contentUri, null, null, null, order);
        while (cursor.moveToNext()) {
            Device offer = new Device();
            setValues(cursor, offer);
            accounts.add(offer);
        }
        cursor.close();
        return accounts;

    }

    /**
     * Returns the first row that matches both the device id and the loginer, or null when no row
     * matches.
     */
    public static Device queryByDeviceId(Context context, String loginer, String deviceId) {
        Device account = null;
        Uri contentUri = getContentUri(Device.class, context);
        ContentResolver contentResolver = context.getContentResolver();
        // values are escaped as SQL literals; a null device id matches nothing
        String where = DEVICE_ID + " = " + (deviceId == null ? "null" : DatabaseUtils.sqlEscapeString(deviceId))
                + " and " + LOGINER + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(loginer));
        // For deviceId "a'b" and loginer "bob" the filter reads device_id = 'a''b' and loginer =
        // 'bob'. A null loginer becomes the text 'null' through String.valueOf.
        Cursor cursor = contentResolver.query(contentUri, null, where, null, null);
        if (cursor.moveToFirst()) {
            account = new Device();
            setValues(cursor, account);
        }
        cursor.close();
        return account;
    }

    @Override
    public ContentValues putValues() {
        ContentValues values = new ContentValues();
        values.put(DEVICE_ID, deviceId);
        values.put(TITLE, title);
        values.put(ROOM_ID, roomId);
        values.put(ROOM_DESC, roomDesc);
        values.put(DTYPE, dtype);
        values.put(LOGINER, loginer);
        // Each call stamps the current time, so writing the same object again gives it a newer
        // timestamp and moves it up in queryDevice's order.
        values.put("timestamp", System.currentTimeMillis());
        return values;
    }

    /**
     * Fills the given object in place and returns it. Columns are found by name, so their order in
     * the cursor does not matter.
     */
    public static Device setValues(Cursor cursor, Device offer) {
        offer._id = cursor.getInt(cursor.getColumnIndex("_id"));
        offer.deviceId = cursor.getString(cursor.getColumnIndex(DEVICE_ID));
        offer.title = cursor.getString(cursor.getColumnIndex(TITLE));
        offer.roomId = cursor.getString(cursor.getColumnIndex(ROOM_ID));
        offer.roomDesc = cursor.getString(cursor.getColumnIndex(ROOM_DESC));
        offer.dtype = cursor.getString(cursor.getColumnIndex(DTYPE));
        offer.loginer = cursor.getString(cursor.getColumnIndex(LOGINER));
        offer.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        return offer;
    }

}
