/*
 * Stores RemindDetail items in the remindDetail table and tags each row with the sensorid and
 * messagetype given to insert, not with values taken from the item. insert only appends rows;
 * delete removes the rows of one sensorid and messagetype pair, and deleteAll removes every row.
 * The two readers differ in scope: checkAll filters by sensorid alone and fills only title,
 * subdetail, createdate, pic and url, while checkAllMtype filters by both tags and fills every
 * stored field. Each call opens the database through DBHelper, keeps the handle in the shared db
 * field, closes it in finally, and prints and swallows any exception.
 */
package com.dalvetia.dalvetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.dalvetia.model.RemindDetail;

import java.util.ArrayList;
import java.util.List;

public class RemindDetailManager {
	
	public static final String REMINDDETAILTABLE = "remindDetail";
	public static final String TITLE = "title";
	public static final String SUBDETAIL = "subdetail";
	public static final String CREATEDATE = "createdate";
	public static final String PIC = "pic";
	public static final String URL = "url";
	public static final String SENSORID = "sensorid";
	public static final String MESSAGETYPE = "messagetype";
	/**
	 * The columns from search through userid2 are written by insert but read back only by
	 * checkAllMtype; checkAll leaves them unset on the objects it builds.
	 */
	public static final String SEARCH = "search";
	public static final String NICKNAME = "nickname";
	public static final String LOGO = "logo";


	public static final String NICKNAME2 = "nickname2";
	public static final String DTYPE = "dtype";
	public static final String USERID = "userid";
	public static final String TCUID = "tcuid";
	public static final String KCI = "kci";
	public static final String CID = "cid";
	public static final String USERID2 = "userid2";
	

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public RemindDetailManager(Context context) {
		dbHelper = new DBHelper(context);
	}

	// 插入数据
	public boolean insert(List<RemindDetail> mlist, int sensorid, int messagetype) {
		boolean flag = false;
		// Null or empty input returns false without opening the database.
		if (mlist == null || mlist.size() == 0) {
			return flag;
		}
		try {
			db = dbHelper.getWritableDatabase();
			// Rows are appended with no delete first, so inserting the same list twice for one
			// sensorid and messagetype stores each item twice; call delete(sensorid, messagetype)
			// beforehand to replace them.
			for (int i = 0; i < mlist.size(); i++) {
				ContentValues values = new ContentValues();
				// sensorid and messagetype come from the arguments and are the same for every row
				// written in this call.
				values.put(SENSORID, sensorid);
				values.put(TITLE, mlist.get(i).getTitle());
				values.put(SUBDETAIL, mlist.get(i).getSubdetail());
				values.put(CREATEDATE, mlist.get(i).getCreatedate());
				values.put(PIC, mlist.get(i).getPic());
				values.put(URL, mlist.get(i).getUrl());
				values.put(MESSAGETYPE, messagetype);
				
				values.put(SEARCH, mlist.get(i).getSearch());
				values.put(NICKNAME, mlist.get(i).getNickname());
				values.put(LOGO, mlist.get(i).getLogo());
				values.put(NICKNAME2, mlist.get(i).getNickname2());
				values.put(DTYPE, mlist.get(i).getDtype());
				values.put(USERID, mlist.get(i).getUserid());
				values.put(TCUID, mlist.get(i).getTcuid());
				values.put(KCI, mlist.get(i).getKci());
				values.put(CID, mlist.get(i).getCid());
				values.put(USERID2, mlist.get(i).getUserid2());

				db.insert(REMINDDETAILTABLE, null, values);
			}
			// Set only once the loop finishes; an exception part way leaves the earlier rows
			// stored while the method returns false.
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
	public void delete(int sensorid, int messagetype) {
		try {
			db = dbHelper.getReadableDatabase();
			// Both ints are joined into the SQL text and a row is removed only when both match, so
			// delete(3, 2) keeps sensor 3's rows of messagetype 1.
			db.execSQL("DELETE FROM " + REMINDDETAILTABLE + " where "
					+ SENSORID + "=" + sensorid+" and "+MESSAGETYPE+"="+messagetype);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}
	
	// 删除数据
	public void deleteAll() {
		try {
			db = dbHelper.getReadableDatabase();
			db.execSQL("DELETE FROM " + REMINDDETAILTABLE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	// 查询全部数据
	public ArrayList<RemindDetail> checkAll(int sensorid) {
		Cursor cursor = null;
		ArrayList<RemindDetail> mlist = new ArrayList<RemindDetail>();
		try {
			db = dbHelper.getReadableDatabase();
			// Matches on sensorid only, so rows of every messagetype for that sensor come back
			// together in one list.
			cursor = db.rawQuery("SELECT * FROM " + REMINDDETAILTABLE
					+ " where " + SENSORID + "=" + sensorid, null);
			while (cursor != null && cursor.moveToNext()) {
				RemindDetail topic = new RemindDetail();
				topic.setTitle(cursor.getString(cursor
						.getColumnIndexOrThrow(TITLE)));
				topic.setSubdetail(cursor.getString(cursor
						.getColumnIndexOrThrow(SUBDETAIL)));
				topic.setCreatedate(cursor.getString(cursor
						.getColumnIndexOrThrow(CREATEDATE)));
				topic.setPic(cursor.getString(cursor
						.getColumnIndexOrThrow(PIC)));		
				topic.setUrl(cursor.getString(cursor
						.getColumnIndexOrThrow(URL)));
				
				// Only the five shared columns are copied here; the other RemindDetail fields are
				// not set by this method.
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
		return mlist;
	}
	
	
	// 查询全部数据
		public ArrayList<RemindDetail> checkAllMtype(int sensorid, int mtype) {
			Cursor cursor = null;
			ArrayList<RemindDetail> mlist = new ArrayList<RemindDetail>();
			try {
				db = dbHelper.getReadableDatabase();
				// The arguments arrive as (sensorid, mtype) while the SQL names messagetype first;
				// both are ints joined into the text, so rows saved by insert(list, 3, 2) are
				// returned by checkAllMtype(3, 2) but not by checkAllMtype(3, 1).
				cursor = db.rawQuery("SELECT * FROM " + REMINDDETAILTABLE
						+ " where " + MESSAGETYPE + "=" + mtype+" and "+SENSORID+"="+sensorid, null);
				while (cursor != null && cursor.moveToNext()) {
					RemindDetail topic = new RemindDetail();
					topic.setTitle(cursor.getString(cursor
							.getColumnIndexOrThrow(TITLE)));
					topic.setSubdetail(cursor.getString(cursor
							.getColumnIndexOrThrow(SUBDETAIL)));
					topic.setCreatedate(cursor.getString(cursor
							.getColumnIndexOrThrow(CREATEDATE)));
					topic.setPic(cursor.getString(cursor
							.getColumnIndexOrThrow(PIC)));
					topic.setUrl(cursor.getString(cursor
							.getColumnIndexOrThrow(URL)));
					
					// All extra columns are read with getString, so they reach RemindDetail as
					// strings whatever type insert stored.
					topic.setSearch(cursor.getString(cursor
							.getColumnIndexOrThrow(SEARCH)));
					topic.setNickname(cursor.getString(cursor
							.getColumnIndexOrThrow(NICKNAME)));
					topic.setLogo(cursor.getString(cursor
							.getColumnIndexOrThrow(LOGO)));
					topic.setDtype(cursor.getString(cursor
							.getColumnIndexOrThrow(DTYPE)));
					
					topic.setNickname2(cursor.getString(cursor
							.getColumnIndexOrThrow(NICKNAME2)));
					topic.setUserid(cursor.getString(cursor
							.getColumnIndexOrThrow(USERID)));
					topic.setTcuid(cursor.getString(cursor
							.getColumnIndexOrThrow(TCUID)));
					topic.setKci(cursor.getString(cursor
							.getColumnIndexOrThrow(KCI)));
					
					topic.setCid(cursor.getString(cursor
							.getColumnIndexOrThrow(CID)));
					topic.setUserid2(cursor.getString(cursor
							.getColumnIndexOrThrow(USERID2)));
					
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
			// Empty when nothing matches or the query failed.
			return mlist;
		}

}
