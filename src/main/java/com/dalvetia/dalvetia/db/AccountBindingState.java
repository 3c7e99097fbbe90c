/*
 * Keeps a local copy of account binding records in the accountBindingState table that DBHelper
 * creates, one row per utype because utype is that table's primary key. insert replaces the whole
 * table with a fresh list. The three update methods each change a few columns of the row with a
 * given utype. check and checkAll read rows back into AccountBinDing objects. Every method opens
 * its own connection through the shared DBHelper, stores it in the db field and closes it in its
 * finally block, so calls do not depend on each other's order.
 */
package com.dalvetia.dalvetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.dalvetia.model.AccountBinDing;

import java.util.ArrayList;
import java.util.List;

public class AccountBindingState {

	/**
	 * Created once in the constructor and reused by every method to open a new connection.
	 */
	private DBHelper dbHelper;
	/**
	 * Holds only the connection of the call in progress, since each method reassigns it and closes
	 * it before returning.
	 */
	private SQLiteDatabase db;
	/**
	 * Account binding table name
	 */
	public static final String ACCOUNTBINDINGSTATETABLE = "accountBindingState";

	/**
	 * Account binding table fields
	 */
	public static final String UTYPE = "utype";
	public static final String UID = "uid";
	public static final String MOBILE = "mobile";
	public static final String MOBILECODE = "mobilecode";
	public static final String STATE = "state";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String EID = "eid";

	public AccountBindingState(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * Replaces all stored binding records with the given list
	 * 
	 * @param array
	 * @return true if the records were written, false if the list is empty or writing failed
	 */
	public boolean insert(List<AccountBinDing> array) {
		// Stays false, so the method reaches its end with false only when the list is null or
		// empty or a step threw.
		boolean falg = false;
		try {
			// A null or empty list returns false before any SQL runs, so the stored rows stay as
			// they were.
			if (array != null && array.size() != 0) {
				db = dbHelper.getWritableDatabase();
				// Delete previous data, update with latest data
				db.execSQL("DELETE FROM " + ACCOUNTBINDINGSTATETABLE);
				// Rows are inserted in list order. A later record with the same utype is rejected
				// by the primary key, so the first one is kept.
				for (int i = 0; i < array.size(); i++) {
					ContentValues values = new ContentValues();
					values.put(UTYPE, array.get(i).getUtype());
					values.put(UID, array.get(i).getUid());
					values.put(MOBILE, array.get(i).getMobile());
					values.put(MOBILECODE, array.get(i).getMobilecode());
					values.put(STATE, array.get(i).getState());
					values.put(TITLE, array.get(i).getTitle());
					values.put(CONTENT, array.get(i).getContent());
					values.put(EID, array.get(i).getEid());
					db.insert(ACCOUNTBINDINGSTATETABLE, null, values);
				}
				// The finally block still runs and closes the connection before this value is
				// returned.
				return true;
			}
		} catch (Exception e) {
			// If a step throws, the rows already deleted or inserted stay as they are and false is
			// returned.
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return falg;
	}

	/**
	 * Sets mobile and mobilecode on the row whose utype matches. If no row matches, nothing
	 * changes and no error is raised.
	 */
	public void update(String utype, String mobile, String mobilecode) {
		try {
			db = dbHelper.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put(MOBILE, mobile);
			values.put(MOBILECODE, mobilecode);
			db.update(ACCOUNTBINDINGSTATETABLE, values, UTYPE + "=?", new String[] { utype });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Same pattern as update, but writes uid and eid for the matching utype.
	 */
	public void update2(String utype, String uid, String eid) {
		try {
			db = dbHelper.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put(UID, uid);
			values.put(EID, eid);
			db.update(ACCOUNTBINDINGSTATETABLE, values, UTYPE + "=?", new String[] { utype });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Same pattern, changing only content for the matching utype.
	 */
	public void update3(String utype, String content) {
		try {
			db = dbHelper.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put(CONTENT, content);
			db.update(ACCOUNTBINDINGSTATETABLE, values, UTYPE + "=?", new String[] { utype });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Because utype is the primary key, the list holds at most one record. It is empty when
	 * nothing matches or the query fails.
	 */
	public ArrayList<AccountBinDing> check(String utype) {
		ArrayList<AccountBinDing> arrayList = new ArrayList<AccountBinDing>();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM " + ACCOUNTBINDINGSTATETABLE + " where " + UTYPE + "=?",
					new String[] { utype });
			while (cursor != null && cursor.moveToNext()) {
				AccountBinDing accountBinDing = new AccountBinDing();
				// getColumnIndexOrThrow throws if a column is missing. The catch then returns
				// whatever records were built before it.
				accountBinDing.setUtype(cursor.getString(cursor.getColumnIndexOrThrow(UTYPE)));
				accountBinDing.setUid(cursor.getString(cursor.getColumnIndexOrThrow(UID)));
				accountBinDing.setMobile(cursor.getString(cursor.getColumnIndexOrThrow(MOBILE)));
				accountBinDing.setMobilecode(cursor.getString(cursor.getColumnIndexOrThrow(MOBILECODE)));
				accountBinDing.setState(cursor.getString(cursor.getColumnIndexOrThrow(STATE)));
				accountBinDing.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
				accountBinDing.setContent(cursor.getString(cursor.getColumnIndexOrThrow(CONTENT)));
				accountBinDing.setEid(cursor.getString(cursor.getColumnIndexOrThrow(EID)));
				arrayList.add(accountBinDing);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before its database, since it reads through that connection.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return arrayList;
	}

	/**
	 * Same row mapping as check, without a filter, so every stored binding is returned in the
	 * order the query yields them.
	 */
	public ArrayList<AccountBinDing> checkAll() {
		ArrayList<AccountBinDing> arrayList = new ArrayList<AccountBinDing>();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM " + ACCOUNTBINDINGSTATETABLE, null);
			while (cursor != null && cursor.moveToNext()) {
				AccountBinDing accountBinDing = new AccountBinDing();
				accountBinDing.setUtype(cursor.getString(cursor.getColumnIndexOrThrow(UTYPE)));
				accountBinDing.setUid(cursor.getString(cursor.getColumnIndexOrThrow(UID)));
				accountBinDing.setMobile(cursor.getString(cursor.getColumnIndexOrThrow(MOBILE)));
				accountBinDing.setMobilecode(cursor.getString(cursor.getColumnIndexOrThrow(MOBILECODE)));
				accountBinDing.setState(cursor.getString(cursor.getColumnIndexOrThrow(STATE)));
				accountBinDing.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
				accountBinDing.setContent(cursor.getString(cursor.getColumnIndexOrThrow(CONTENT)));
				accountBinDing.setEid(cursor.getString(cursor.getColumnIndexOrThrow(EID)));
				arrayList.add(accountBinDing);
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
		return arrayList;
	}

}
