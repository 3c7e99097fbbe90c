/*
 * Caches a list of Recommend items in the recommend table as a single snapshot: insert wipes the
 * table before writing the new list, delete empties it, and checkAll reads every row back. Each
 * method opens the database through DBHelper, keeps the handle in the db field and closes it in
 * finally, so no connection outlives a call. Exceptions are printed and not rethrown, so callers
 * learn of a failure only from insert returning false or from checkAll returning a shorter list.
 */
package com.dalvetia.dalvetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.dalvetia.model.Recommend;

import java.util.ArrayList;
import java.util.List;

public class RecommendManager {
	public static final String RECOMMENDTABLE = "recommend";
	public static final String TITLE = "title";
	public static final String SUBDETAIL = "subdetail";
	public static final String CREATEDATE = "createdate";
	public static final String URL = "url";
	public static final String SMALLPIC = "smallpic";

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public RecommendManager(Context context) {
		dbHelper = new DBHelper(context);
	}

	// 插入数据
	public boolean insert(List<Recommend> mlist) {
		boolean flag = false;
		// A null or empty list returns before the DELETE, so the previous snapshot is kept
		// untouched.
		if (mlist == null || mlist.size() == 0) {
			return flag;
		}
		try {
			db = dbHelper.getWritableDatabase();
			// Clearing first makes the table hold only the newest list; the delete and the inserts
			// are not in one transaction, so an exception after this line can leave the table
			// empty or partly filled while returning false.
			db.execSQL("DELETE FROM " + RECOMMENDTABLE);
			for (int i = 0; i < mlist.size(); i++) {
				ContentValues values = new ContentValues();
				
				values.put(TITLE, mlist.get(i).getTitle());
				values.put(SUBDETAIL, mlist.get(i).getSubdetail());
				values.put(CREATEDATE, mlist.get(i).getCreatedate());
				values.put(URL, mlist.get(i).getUrl());
				values.put(SMALLPIC, mlist.get(i).getSmallpic());
				db.insert(RECOMMENDTABLE, null, values);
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
	public void delete() {
		try {
			db = dbHelper.getReadableDatabase();
			db.execSQL("DELETE FROM " + RECOMMENDTABLE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	// 查询全部数据
	public ArrayList<Recommend> checkAll() {
		Cursor cursor = null;
		ArrayList<Recommend> mlist = new ArrayList<Recommend>();
		try {
			db = dbHelper.getReadableDatabase();
			// No WHERE or ORDER BY, so every stored row comes back in the order SQLite yields it.
			cursor = db.rawQuery("SELECT * FROM " + RECOMMENDTABLE , null);
			while (cursor != null && cursor.moveToNext()) {
				Recommend recommend = new Recommend();
				recommend.setTitle(cursor.getString(cursor
						.getColumnIndexOrThrow(TITLE)));
				recommend.setSubdetail(cursor.getString(cursor
						.getColumnIndexOrThrow(SUBDETAIL)));
				recommend.setCreatedate(cursor.getString(cursor
						.getColumnIndexOrThrow(CREATEDATE)));
				recommend.setUrl(cursor.getString(cursor
						.getColumnIndexOrThrow(URL)));
				
				recommend.setSmallpic(cursor.getString(cursor
						.getColumnIndexOrThrow(SMALLPIC)));
				mlist.add(recommend);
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
		// Empty if the table holds no rows or the query failed.
		return mlist;
	}

}
