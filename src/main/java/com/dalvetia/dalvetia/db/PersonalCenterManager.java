/*
 * Keeps a local copy of TopicInfo lists in the personal_center table, with each row tagged by the
 * typeid and username it was saved under. Each method opens the database through its own DBHelper,
 * stores the handle in the shared db field and closes it in a finally block, so no connection
 * stays open between calls. insert only appends rows, so replacing a list needs a delete(typeid)
 * before it, and checkAll reads rows back by typeid and username. Errors are printed and
 * swallowed: insert reports them as false, and checkAll returns a shorter or empty list.
 */
package com.dalvetia.dalvetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.dalvetia.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterManager {
	public static final String PERSONAL_CENTERTABLE = "personal_center";
	public static final String TYPEID = "typeid";
	public static final String TITLE = "title";
	public static final String SUBDETAIL = "subdetail";
	public static final String CREATEDATE = "createdate";
	public static final String PAGEINDEX = "pageindex";
	public static final String USERNAME = "username";

	public static final String GUID = "guid"; // 文章唯一标识符
	public static final String ZUSM = "zsum";// ---点赞总数量
	public static final String PUSM = "psum";// ----评论总数量

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public PersonalCenterManager(Context context) {
		dbHelper = new DBHelper(context);
	}

	// 插入数据
	public boolean insert(List<TopicInfo> mlist, int typeid, String username) {
		// Stays false for a null or empty list, and in that case the database is never opened; it
		// becomes true only after the loop has run over every item.
		boolean flag = false;
		if (mlist == null || mlist.size() == 0) {
			return flag;
		}
		try {
			db = dbHelper.getWritableDatabase();
			// No transaction wraps the loop, so if an exception stops it part way, the rows
			// already written stay in the table while the method returns false.
			for (int i = 0; i < mlist.size(); i++) {
				ContentValues values = new ContentValues();
				// typeid and username come from the arguments and are the same for every row,
				// while the other values come from each list item.
				values.put(TYPEID, typeid);
				values.put(TITLE, mlist.get(i).getTitle());
				values.put(SUBDETAIL, mlist.get(i).getSubdetail());
				values.put(CREATEDATE, mlist.get(i).getCreatedate());
				values.put(ZUSM, mlist.get(i).getZsum());
				values.put(PUSM, mlist.get(i).getPsum());
				values.put(GUID, mlist.get(i).getGuid());
				values.put(USERNAME, username);
				db.insert(PERSONAL_CENTERTABLE, null, values);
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
	public void delete(int typeid) {
		try {
			db = dbHelper.getReadableDatabase();
			// Removes the rows of this typeid for every username, not only for one user.
			db.execSQL("DELETE FROM " + PERSONAL_CENTERTABLE + " where "
					+ TYPEID + "=" + typeid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	// 查询全部数据
	public ArrayList<TopicInfo> checkAll(int typeid, String username) {
		Cursor cursor = null;
		ArrayList<TopicInfo> mlist = new ArrayList<TopicInfo>();
		try {
			db = dbHelper.getReadableDatabase();
			// typeid is an int joined into the SQL text, while username is passed as a bound
			// argument; rows inserted with typeid 2 come back only for a query with typeid 2 and
			// the same username.
			cursor = db.rawQuery("SELECT * FROM " + PERSONAL_CENTERTABLE
					+ " where " + TYPEID + "=" + typeid+" and "+USERNAME+"=?", new String[] { username });
			while (cursor != null && cursor.moveToNext()) {
				TopicInfo topic = new TopicInfo();
				topic.setTitle(cursor.getString(cursor
						.getColumnIndexOrThrow(TITLE)));
				topic.setSubdetail(cursor.getString(cursor
						.getColumnIndexOrThrow(SUBDETAIL)));
				topic.setCreatedate(cursor.getString(cursor
						.getColumnIndexOrThrow(CREATEDATE)));
				// zsum and psum are read back with getString, so they reach TopicInfo as strings
				// whatever type insert stored.
				topic.setZsum(cursor.getString(cursor
						.getColumnIndexOrThrow(ZUSM)));
				topic.setPsum(cursor.getString(cursor
						.getColumnIndexOrThrow(PUSM)));
				topic.setGuid(cursor.getString(cursor
						.getColumnIndexOrThrow(GUID)));
				mlist.add(topic);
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
		// Empty when nothing matches or the query failed; a failure part way returns the topics
		// read up to that point.
		return mlist;
	}

}
