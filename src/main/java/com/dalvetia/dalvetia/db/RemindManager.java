/*
 * Keeps the latest list of Remind entries in the remind table and stamps every row with the value
 * SPData.getToken returns for the stored context. insert replaces the whole table, deleteAll
 * empties it, delete removes the rows of one sensorid, and checkAll returns only the rows whose
 * token equals the current one. The token is read again at query time, so rows written under an
 * earlier token stay in the table but are no longer returned. Each method opens the database
 * through DBHelper, keeps the handle in the db field, closes it in finally, and prints and
 * swallows any exception.
 */
package com.dalvetia.dalvetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.dalvetia.model.Remind;

import java.util.ArrayList;
import java.util.List;

public class RemindManager {
	public static final String REMINDTABLE = "remind";
	public static final String SENSORID = "sensorid";
	public static final String PIC = "pic";
	public static final String COUNT = "count";
	public static final String TITLE = "title";
	public static final String SUBDETAIL = "subdetail";
	public static final String CREATEDATE = "createdate";
	public static final String MESSAGETYPE = "messagetype";
	public static final String TOKEN = "token";

	private DBHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Kept so that insert and checkAll look up the token at the moment they run, not when the
	 * manager is built.
	 */
	private Context context;

	public RemindManager(Context context) {
		this.dbHelper = new DBHelper(context);
		this.context = context;
	}

	// 插入数据
	public boolean insert(List<Remind> mlist) {
		boolean flag = false;
		// A null or empty list returns false before the DELETE, leaving the stored rows unchanged.
		if (mlist == null || mlist.size() == 0) {
			return flag;
		}
		try {
			db = dbHelper.getWritableDatabase();
			// Clears the rows of every token, not only the current one, before writing the new
			// list; the delete and the inserts are not in one transaction, so a failure after this
			// line can leave the table empty or partial while returning false.
			db.execSQL("DELETE FROM " + REMINDTABLE);
			for (int i = 0; i < mlist.size(); i++) {
				ContentValues values = new ContentValues();
				values.put(SENSORID, mlist.get(i).getSensorid());
				values.put(PIC, mlist.get(i).getPic());
				// count is always stored as an empty string, so checkAll gives each Remind an
				// empty count.
				values.put(COUNT, "");
				values.put(TITLE, mlist.get(i).getTitle());
				values.put(SUBDETAIL, mlist.get(i).getSubdetail());
				values.put(CREATEDATE, mlist.get(i).getCreatedate());
				values.put(MESSAGETYPE, mlist.get(i).getMessagetype());
				values.put(TOKEN, SPData.getToken(context));
				db.insert(REMINDTABLE, null, values);
			}
			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}

	// 删除数据
	public void deleteAll() {
		try {
			db = dbHelper.getReadableDatabase();
			db.execSQL("DELETE FROM " + REMINDTABLE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	// 删除数据
	public void delete(int sensorid) {
		try {
			db = dbHelper.getReadableDatabase();
			// Removes that sensorid's rows under any token.
			db.execSQL("DELETE FROM " + REMINDTABLE + " where " + SENSORID
					+ "=" + sensorid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	// 查询全部数据
	public ArrayList<Remind> checkAll() {
		Cursor cursor = null;
		ArrayList<Remind> mlist = new ArrayList<Remind>();
		try {
			db = dbHelper.getReadableDatabase();
			// The token is passed as a bound argument; if it differs from the one stored at insert
			// time, for example after it has changed, the query finds no rows.
			cursor = db.rawQuery("SELECT * FROM " + REMINDTABLE+" where "+TOKEN+"=?", new String[] { SPData.getToken(context) });
			while (cursor != null && cursor.moveToNext()) {
				Remind remind = new Remind();
				remind.setTitle(cursor.getString(cursor
						.getColumnIndexOrThrow(TITLE)));
				remind.setSubdetail(cursor.getString(cursor
						.getColumnIndexOrThrow(SUBDETAIL)));
				remind.setCreatedate(cursor.getString(cursor
						.getColumnIndexOrThrow(CREATEDATE)));
				remind.setMessagetype(cursor.getString(cursor
						.getColumnIndexOrThrow(MESSAGETYPE)));
				remind.setSensorid(cursor.getString(cursor
						.getColumnIndexOrThrow(SENSORID)));
				remind.setPic(cursor.getString(cursor
						.getColumnIndexOrThrow(PIC)));
				remind.setCount(cursor.getString(cursor
						.getColumnIndexOrThrow(COUNT)));
				remind.setToken(cursor.getString(cursor
						.getColumnIndexOrThrow(TOKEN)));
				mlist.add(remind);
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
		// Empty when no row carries the current token or the query failed.
		return mlist;
	}

}
