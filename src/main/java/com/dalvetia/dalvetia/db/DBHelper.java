/*
 * Opens the app's SQLite file and defines its schema through the SQLiteOpenHelper callbacks.
 * Android calls onCreate when the file does not exist yet and onUpgrade when the stored version is
 * lower than Constants.DB_VERTION. onCreate builds every table, starting with the message table
 * from Constants. onUpgrade drops and rebuilds only a few device, alarm and environment tables,
 * and adds the newer tables if they are absent. Classes such as AccountBindingState create a
 * DBHelper and ask it for connections.
 */
package com.dalvetia.dalvetia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = DBHelper.class.getSimpleName();
	/**
	 * Database name
	 */
	public static final String DB_NAME = "dalvetia.db";

	/**
	 * The version comes from Constants, so raising DB_VERTION there makes the next open run
	 * onUpgrade. The file name matches Constants.DB_NAME.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, Constants.DB_VERTION);

	}

	/**
	 * Runs once, on the first open of a new database file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Create t_message(message) table
			String sql = Constants.CREATE_SQL_MESSAGE;
			// This statement has no IF NOT EXISTS, unlike the ones after it. If it threw, the
			// catch would skip every later table.
			db.execSQL(sql);
			// Sensor color levels
			sql = "CREATE TABLE IF NOT EXISTS sensorsCOLORtable"
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT," + "sensor_id text," + "high text," + "low text,"
					+ "color text," + "level text," + "leveltitle text)";
			db.execSQL(sql);
			// Device list
			sql = "create table IF NOT EXISTS user_devices"
					+ "(token text,device_id text,sn text,title text,online text,version text,version2 text,themeid text,upgrade text,upgrading text,life text,d_order int,city text,cityno text,dtype text)";
			db.execSQL(sql);
			// Sensors list
			sql = "create table IF NOT EXISTS user_device_sensors"
					+ "(token text,device_id text,sensor_id text,title text,version text,themeid text,upgrade text,upgrading text,life text)";
			db.execSQL(sql);
			// Users of every device
			sql = "create table IF NOT EXISTS user_device_users" + "(token text,device_id text,count text)";
			db.execSQL(sql);
			// Shared users
			sql = "create table IF NOT EXISTS user_device_shares"
					+ "(token text,device_id text,nickname text,logo text,tcuid text)";
			db.execSQL(sql);
			// Sensor realtime update
			sql = "create table IF NOT EXISTS sensors_realtime_value"
					+ "(token text,device_id text,sensor_id text,value text,timestamp text)";
			db.execSQL(sql);
			// Environment rating
			sql = "create table IF NOT EXISTS device_environment_data" + "(token text,device_id text,Level text,d_order text,prompt text)";
			db.execSQL(sql);
			// Environment data
			sql = "create table IF NOT EXISTS device_environment_data2"
					+ "(token text,device_id text,pic  text,status text,d_order text,prompt text,level text,prompt2 text)";
			db.execSQL(sql);
			// Topic classify
			sql = "create table IF NOT EXISTS topic_classifys" + "(typeid int,title text)";
			db.execSQL(sql);
			// All topic list
			sql = "create table IF NOT EXISTS topic_all"
					+ "(typeid int,pageindex text,nickname text,sex text,title text,subdetail text,createdate text,zsum text,psum text,guid text,logo text)";
			db.execSQL(sql);
			// Personal center topic list
			sql = "create table IF NOT EXISTS personal_center"
					+ "(typeid int,pageindex text,logo text,nickname text,sex text,title text,subdetail text,createdate text,zsum text,psum text,guid text,username text)";
			db.execSQL(sql);
			// Recommend
			sql = "create table IF NOT EXISTS recommend"
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,url text,createdate text,title text,subdetail text,smallpic text)";
			db.execSQL(sql);
			// Sensor alarm information
			sql = "create table IF NOT EXISTS remind"
					+ "(sensorid int,pic text,count text,createdate text,title text,subdetail text,messagetype text,token text)";
			db.execSQL(sql);
			// Sensor GUID information
			sql = "create table IF NOT EXISTS guids"
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,guidd text)";
			db.execSQL(sql);	
			sql="CREATE TABLE IF NOT EXISTS sensorslisttable2"+"(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+"sensor_id text,title text,vartablename text,vartypeid text,unit text,maxtick text,icon text,prompt text)"
			;
			db.execSQL(sql);
			// User information
			sql = "CREATE TABLE IF NOT EXISTS userinfo"
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,token text,loginname text,logo text,sex text,birthday text,nickname text,notmessage text)";
			db.execSQL(sql);
			// Alarm message information
			sql = "create table IF NOT EXISTS remindDetail"
					+ "(sensorid int,title text,subdetail text,createdate text,url text,pic text,messagetype text,search text,nickname text,logo text,nickname2 text,dtype text,userid text,tcuid text,kci text,cid text,userid2 text)";
			db.execSQL(sql);
			// Mobile and E-mail Binding Information
			sql = "create table IF NOT EXISTS accountBindingState"
					+ "(utype text PRIMARY KEY,title text,content text,uid text,mobile text,mobilecode text,state text,eid text)";
			db.execSQL(sql);

		} catch (Exception e) {
			// A failure is only printed, so the database still opens with the tables created
			// before the failing statement.
			e.printStackTrace();
		}

	}

	/**
	 * Works the same way for any old and new version, because neither number is read.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Refresh device data
		Log.i(TAG, "------------------------------数据库升级-------------------------");
		try {
			// Tables are dropped only if they exist in sqlite_master. This keeps the drop
			// statements from failing on a database that never had them.
			Cursor c = db.rawQuery("select name from sqlite_master where type='table';", null);
			String drop_sql;
			try {
			// Only user_devices, remindDetail and device_environment_data2 are dropped, so their
			// cached rows are lost. All other tables keep their data.
			while (c.moveToNext()) {
				String tablename = c.getString(0);
				if ("user_devices".equals(tablename)) {
					drop_sql = "drop table user_devices";
					db.execSQL(drop_sql);
				} else if ("remindDetail".equals(tablename)) {
					drop_sql = "drop table remindDetail";
					db.execSQL(drop_sql);
				} else if ("device_environment_data2".equals(tablename)) {
					drop_sql = "drop table device_environment_data2";
					db.execSQL(drop_sql);
				}
			}
			} finally {
				// The inner finally closes the cursor even if a drop throws, before the outer
				// catch handles it.
				c.close();
			}
			String sql;
			// The three dropped tables are rebuilt with the same columns that onCreate uses.
			sql = "create table IF NOT EXISTS user_devices"
					+ "(token text,device_id text,sn text,title text,online text,version text,version2 text,themeid text,upgrade text,upgrading text,life text,d_order int,city text,cityno text,dtype text)";
			db.execSQL(sql);
			sql = "create table IF NOT EXISTS device_environment_data2"
					+ "(token text,device_id text,pic  text,status text,d_order text,prompt text,level text,prompt2 text)";
			db.execSQL(sql);
			// These were not dropped. IF NOT EXISTS creates them only on databases that lack them
			// and leaves existing rows alone. Tables created only in onCreate are not recreated
			// here.
			sql = "create table IF NOT EXISTS user_device_users" + "(token text,device_id text,count text)";
			db.execSQL(sql);
			// Shared users
			sql = "create table IF NOT EXISTS user_device_shares"
					+ "(token text,device_id text,nickname text,logo text,tcuid text)";
			db.execSQL(sql);
			// Alarm message information
			sql = "create table IF NOT EXISTS remindDetail"
					+ "(sensorid int,title text,subdetail text,createdate text,url text,pic text,messagetype text,search text,nickname text,logo text,nickname2 text,dtype text,userid text,tcuid text,kci text,cid text,userid2 text)";
			db.execSQL(sql);
			// Mobile and E-mail Binding Information
			sql = "create table IF NOT EXISTS accountBindingState"
					+ "(utype text PRIMARY KEY,title text,content text,uid text,mobile text,mobilecode text,state text,eid text)";
			db.execSQL(sql);

		} catch (Exception e) {

			// Errors are only printed, so the version still counts as upgraded even if some tables
			// were not rebuilt.
			e.printStackTrace();
		}
	}
}
