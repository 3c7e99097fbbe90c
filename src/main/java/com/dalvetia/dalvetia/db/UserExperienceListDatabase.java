/*
 * Caches Experience records in the experienceTable SQLite table, whose schema is given by
 * ExperienceCreate, and looks them up by title. insert replaces all rows in one transaction.
 * checkAll and checkAlls read every row into a list or a title-keyed map, and check and checkIsEx
 * look up a single title. delete and deleteInUserId remove all rows or only the rows matching a
 * title. Every method opens the database through DBHelper into the shared db field, closes it in
 * finally, and prints errors, returning false, null or an empty result instead of throwing.
 */
package com.dalvetia.dalvetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.dalvetia.model.Experience;

import java.util.ArrayList;
import java.util.HashMap;

public class UserExperienceListDatabase {

	private DBHelper dbHelper; // 数据访问对象
	private SQLiteDatabase db;

	public static final String ExperienceTABLE = "experienceTable";
	/**
	 * SQLite generates id, so inserts never supply it. The column names here must stay in step
	 * with the constants below, which are used both to write ContentValues and to read cursor
	 * columns.
	 */
	public static final String ExperienceCreate = "CREATE TABLE IF NOT EXISTS "
			+ ExperienceTABLE
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "nickname text,title text,subdetail text,createdate text,ZSUM text,guid text,"
			+ "PUSM text)";
	private final static String NICKNAME = "nickname";
	private final static String TITLE = "title";
	private final static String SUBDETAIL = "subdetail";
	private final static String CREATEDATE = "createdate";
	private final static String ZSUM = "zsum";
	/**
	 * This column stores the value from getPsum and fills setPsum when read back.
	 */
	private final static String PUSM = "PUSM";
	private final static String GUID = "guid";

	public UserExperienceListDatabase(Context ctx) {
		// 创建或打开数据库
		dbHelper = new DBHelper(ctx);
	}

	/**
	 * 插入数据（先清空表）
	 * 
	 * @param myexperienceList
	 * @return
	 */
	public boolean insert(ArrayList<Experience> myexperienceList) {
		boolean isinsert = false;
		// A null or empty list returns false without touching the table, so the existing rows are
		// kept.
		if (myexperienceList == null || myexperienceList.size() == 0) {
			return false;
		} else {
			try {
				db = dbHelper.getWritableDatabase();
				// The clear and all inserts run in one transaction. isinsert becomes true only
				// after setTransactionSuccessful, so an exception during the clear or any insert
				// yields false.
				db.beginTransaction();
				String sql1 = "DELETE FROM " + ExperienceTABLE;
				db.execSQL(sql1);
				for (int i = 0; i < myexperienceList.size(); i++) {
					ContentValues values = new ContentValues();
					values.put(NICKNAME, myexperienceList.get(i).getNickname());
					values.put(TITLE, myexperienceList.get(i).getTitle());
					values.put(SUBDETAIL, myexperienceList.get(i)
							.getSubdetail());
					values.put(CREATEDATE, myexperienceList.get(i)
							.getCreatedate());
					values.put(ZSUM, myexperienceList.get(i).getZsum());
					values.put(PUSM, myexperienceList.get(i).getPsum());
					values.put(GUID, myexperienceList.get(i).getGuid());
					db.insert(ExperienceTABLE, null, values);
				}
				db.setTransactionSuccessful();
				isinsert = true;
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return isinsert;

		}

	}

	/**
	 * 删除所有数据
	 */
	public void delete() {
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "DELETE FROM " + ExperienceTABLE;
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 查询所有的经验
	 */
	public ArrayList<Experience> checkAll() {
		ArrayList<Experience> friendList = new ArrayList<Experience>();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + ExperienceTABLE;
			cursor = db.rawQuery(sql, null);
			// A transaction is opened after the query. The finally block ends it if an exception
			// stopped the loop before the normal endTransaction ran.
			db.beginTransaction();
			while (cursor != null && cursor.moveToNext()) {
				Experience myFriend = new Experience();
				myFriend.setNickname(cursor.getString(cursor
						.getColumnIndexOrThrow(NICKNAME)));
				myFriend.setTitle(cursor.getString(cursor
						.getColumnIndexOrThrow(TITLE)));
				myFriend.setSubdetail(cursor.getString(cursor
						.getColumnIndexOrThrow(SUBDETAIL)));
				myFriend.setCreatedate(cursor.getString(cursor
						.getColumnIndexOrThrow(CREATEDATE)));
				myFriend.setZsum(cursor.getString(cursor
						.getColumnIndexOrThrow(ZSUM)));
				myFriend.setPsum(cursor.getString(cursor
						.getColumnIndexOrThrow(PUSM)));
				myFriend.setGuid(cursor.getString(cursor
						.getColumnIndexOrThrow(GUID)));
				friendList.add(myFriend);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Acts only on the error path; after a normal run inTransaction is already false.
			if (db != null && db.isOpen() && db.inTransaction()) {
				db.endTransaction();
			}
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return friendList;
	}

	/**
	 * 查询所有的经验，以标题为键
	 */
	public HashMap<String, Experience> checkAlls() {
		HashMap<String, Experience> friendList = new HashMap<String, Experience>();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + ExperienceTABLE;
			cursor = db.rawQuery(sql, null);
			db.beginTransaction();
			while (cursor != null && cursor.moveToNext()) {
				Experience myFriend = new Experience();
				myFriend.setNickname(cursor.getString(cursor
						.getColumnIndexOrThrow(NICKNAME)));
				myFriend.setTitle(cursor.getString(cursor
						.getColumnIndexOrThrow(TITLE)));
				myFriend.setSubdetail(cursor.getString(cursor
						.getColumnIndexOrThrow(SUBDETAIL)));
				myFriend.setCreatedate(cursor.getString(cursor
						.getColumnIndexOrThrow(CREATEDATE)));
				myFriend.setZsum(cursor.getString(cursor
						.getColumnIndexOrThrow(ZSUM)));
				myFriend.setPsum(cursor.getString(cursor
						.getColumnIndexOrThrow(PUSM)));
				myFriend.setGuid(cursor.getString(cursor
						.getColumnIndexOrThrow(GUID)));
				// Keyed by title, so rows that share a title collapse and the last one read wins.
				// A null title is accepted as a HashMap key.
				friendList.put(myFriend.getTitle(), myFriend);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen() && db.inTransaction()) {
				db.endTransaction();
			}
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return friendList;
	}

	/**
	 * 根据标题查询经验信息 存在返回该信息； 不存在 返回null
	 * 
	 * @param title
	 */
	public Experience check(String title) {
		Experience myexperince = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + ExperienceTABLE + " where "
					+ TITLE + "=?";

			cursor = db.rawQuery(sql, new String[] { title });
			// Only the first matching row is used and later rows with the same title are ignored;
			// null is returned when nothing matches or on error.
			if (cursor != null && cursor.moveToNext()) {
				myexperince = new Experience();

				myexperince
						.setNickname(cursor.getString(cursor
								.getColumnIndexOrThrow(NICKNAME)));
				myexperince.setTitle(cursor.getString(cursor
						.getColumnIndexOrThrow(TITLE)));
				myexperince.setSubdetail(cursor.getString(cursor
						.getColumnIndexOrThrow(SUBDETAIL)));
				myexperince.setCreatedate(cursor.getString(cursor
						.getColumnIndexOrThrow(CREATEDATE)));
				myexperince.setZsum(cursor.getString(cursor
						.getColumnIndexOrThrow(ZSUM)));
				myexperince.setPsum(cursor.getString(cursor
						.getColumnIndexOrThrow(PUSM)));
				myexperince.setGuid(cursor.getString(cursor
						.getColumnIndexOrThrow(GUID)));

				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return myexperince;
	}

	

	/**
	 * Deletes every row whose title equals the argument, binding the value as a parameter instead
	 * of concatenating it into the SQL.
	 */
	public void deleteInUserId(String title) {
		try {
			db = dbHelper.getWritableDatabase();
			String sql = "DELETE FROM " + ExperienceTABLE + " where " + TITLE
					+ "=?";
			db.execSQL(sql, new Object[] { title });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 根据标题查询是否存在经验信息 存在返回true; 不存在 返回false
	 * 
	 * @param title
	 */
	public boolean checkIsEx(String title) {
		boolean ismyfrined=false;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + ExperienceTABLE + " where "
					+ TITLE + "=?";

			cursor = db.rawQuery(sql, new String[] { title });
			// One row is enough to prove existence, so the first move decides the result; no match
			// or an error gives false.
			if (cursor != null && cursor.moveToNext()) {
				ismyfrined=true;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return ismyfrined;
	}
}
