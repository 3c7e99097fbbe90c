/*
 * Stores and reads message rows of the t_message table through one SQLiteDatabase held by a lazily
 * created singleton. init must run before any query, since every other method uses the db field it
 * opens. Reads, counts and deletes select rows by the pair of dbdate and loginname, while
 * updateMessage matches a single row by id. saveMessageList writes a whole list in one
 * transaction, and closeDB releases the shared connection for all callers.
 */
package com.dalvetia.dalvetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	/**
	 * Created on the first getInstance call and returned to every later caller.
	 */
	private static DBManager instance;

	private DBHelper dbHelper;
	/**
	 * Opened once in init and reused by every method until closeDB; null before init.
	 */
	private SQLiteDatabase db;

	private DBManager() {

	}

	public static DBManager getInstance() {
		if (instance == null) {
			instance = new DBManager();
		}
		return instance;
	}

	/**
	 * Must be called before any other instance method; each call creates a new helper and
	 * reassigns db.
	 */
	public void init(Context context) {
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 根据dbdate获取MessageModel集合
	 *
	 * @param datetime
	 * @return
	 */
	public List<MessageModel> getMessageList(String datetime, String loginname) {
		List<MessageModel> messageModelList = new ArrayList<MessageModel>();
		// String.valueOf turns a null argument into the text "null", so a null datetime or
		// loginname is bound as that string rather than failing.
		Cursor cursor = db.rawQuery(
				"SELECT * FROM t_message where dbdate = ? and loginname = ?",
				new String[] { String.valueOf(datetime),
						String.valueOf(loginname) });
		while (cursor.moveToNext()) {
			MessageModel messageModel = new MessageModel();
			// Columns are looked up by name on every row, so the mapping does not depend on the
			// column order returned by SELECT *.
			messageModel.setId(cursor.getInt(cursor
					.getColumnIndex("id")));
			messageModel.setGuid(cursor.getString(cursor
					.getColumnIndex("guid")));
			messageModel.setShowed(cursor.getInt(cursor
					.getColumnIndex("showed")));
			messageModel.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			messageModel.setDbdate(cursor.getString(cursor
					.getColumnIndex("dbdate")));
			messageModel.setDetail(cursor.getString(cursor
					.getColumnIndex("detail")));
			messageModel.setConfirmed(cursor.getInt(cursor
					.getColumnIndex("confirmed")));
			messageModel.setSmallpic(cursor.getString(cursor
					.getColumnIndex("smallpic")));
			messageModel.setSubdetail(cursor.getString(cursor
					.getColumnIndex("subdetail")));
			messageModel.setCreatedate(cursor.getString(cursor
					.getColumnIndex("createdate")));
			messageModel.setCollectioned(cursor.getInt(cursor
					.getColumnIndex("collectioned")));
			messageModel.setMessagetype(cursor.getString(cursor
					.getColumnIndex("messagetype")));
			messageModel.setLoadfinish(cursor.getInt(cursor
					.getColumnIndex("loadfinish")));
			messageModel.setLoginname(cursor.getString(cursor
					.getColumnIndex("loginname")));
			messageModelList.add(messageModel);
		}
		// When no row matches, the caller still gets an empty, non-null list.
		closeCursor(cursor);
		return messageModelList;
	}

	/**
	 * 保存MessageModel集合到数据库
	 *
	 * @param messageModelList
	 * @param dbdate
	 * @return
	 */
	public boolean saveMessageList(List<MessageModel> messageModelList,
			String dbdate) {
		boolean isSave = false;
		// A null or empty list returns false without opening a transaction.
		if (!ArrayUtil.isEmpty(messageModelList)) {
			db.beginTransaction();
			try {
				for (int i = 0, count = messageModelList.size(); i < count; i++) {
					MessageModel messageModel = messageModelList.get(i);
					// Null entries are skipped while the rest of the list is still inserted.
					if (messageModel != null) {
						ContentValues contentValues = new ContentValues();
						// The dbdate argument is written to every row in place of the model's own
						// dbdate, and id is not included in the values.
						contentValues.put("dbdate", dbdate);
						contentValues.put("guid",
								messageModel.getGuid());
						contentValues.put("title",
								messageModel.getTitle());
						contentValues.put("showed",
								messageModel.getShowed());
						contentValues.put("detail",
								messageModel.getDetail());
						contentValues.put("smallpic",
								messageModel.getSmallpic());
						contentValues.put("confirmed",
								messageModel.getConfirmed());
						contentValues.put("loadfinish",
								messageModel.getLoadfinish());
						contentValues.put("subdetail",
								messageModel.getSubdetail());
						contentValues.put("createdate",
								messageModel.getCreatedate());
						contentValues.put("messagetype",
								messageModel.getMessagetype());
						contentValues.put("collectioned",
								messageModel.getCollectioned());
						contentValues.put("loginname",
								messageModel.getLoginname());
						// The result of insert is not checked; only a thrown exception keeps
						// setTransactionSuccessful from running.
						db.insert("t_message", null,
								contentValues);
					}
				}
				db.setTransactionSuccessful();
				isSave = true;
			} catch (Exception e) {
				// the transaction is rolled back and false is returned
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached; otherwise
				// every insert of this call is undone.
				db.endTransaction();
			}
		}
		return isSave;
	}

	/**
	 * <p>
	 * 描述：根据日期，以及loginname 删除message
	 */
	public boolean deleteMessageByDbdate(String dbdate, String loginname) {
		int delCount = db.delete("t_message",
				"dbdate = ?" + " and " + "loginname = ?", new String[] {
						dbdate, loginname });
		// Returns false when no row matched, for example on a second delete with the same dbdate
		// and loginname.
		return delCount > 0;
	}

	/**
	 * 获取数据表中报表的消息总数
	 *
	 * @param dbdate
	 * @return
	 */
	public int getMessageCountByDbdate(String dbdate, String loginname) {
		int count = 0;
		Cursor cursor = db.rawQuery("SELECT count(*) as count FROM "
				+ "t_message" + " where "
				+ "dbdate = ?" + " and "
				+ "loginname = ?",
				new String[] { String.valueOf(dbdate),
						String.valueOf(loginname) });
		if (cursor.moveToNext()) {
			// count(*) returns one row, so the value is read through its alias; count stays 0 only
			// if no row comes back.
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		closeCursor(cursor);
		return count;
	}

	/**
	 * 获取数据表中报表已经阅读的消息总数
	 *
	 * @param dbdate
	 * @return
	 */
	public int getReadedMessageCountByDbdate(String dbdate, String loginname) {
		int count = 0;
		Cursor cursor = db.rawQuery("SELECT count(*) as count FROM "
				+ "t_message" + " where "
				+ "confirmed = 1" + " and "
				+ "dbdate = ?" + " and "
				+ "loginname = ?",
				new String[] { String.valueOf(dbdate),
						String.valueOf(loginname) });
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		closeCursor(cursor);
		return count;
	}

	/**
	 * 更新本地已经打开的消息
	 *
	 * @param messageModel
	 * @return
	 */
	public boolean updateMessage(MessageModel messageModel) {
		boolean updateFlag = false;
		if (messageModel != null) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("guid", messageModel.getGuid());
			contentValues
					.put("title", messageModel.getTitle());
			contentValues.put("showed",
					messageModel.getShowed());
			contentValues
					.put("detail", messageModel.getDetail());
			contentValues.put("dbdate",
					messageModel.getDbdate());
			contentValues.put("smallpic",
					messageModel.getSmallpic());
			contentValues.put("confirmed",
					messageModel.getConfirmed());
			contentValues.put("subdetail",
					messageModel.getSubdetail());
			contentValues.put("createdate",
					messageModel.getCreatedate());
			contentValues.put("messagetype",
					messageModel.getMessagetype());
			contentValues.put("collectioned",
					messageModel.getCollectioned());
			contentValues.put("loadfinish",
					messageModel.getLoadfinish());
			contentValues.put("loginname",
					messageModel.getLoginname());
			// Every listed column, including dbdate and loginname, is overwritten from the model;
			// the row is chosen by id alone, so a model whose id matches no row returns false.
			int updateCount = db.update("t_message",
					contentValues, "id = ?",
					new String[] { String.valueOf(messageModel.getId()) });
			if (updateCount > 0) {
				updateFlag = true;
			}
		}
		return updateFlag;
	}

	/**
	 * 关闭数据库游标
	 *
	 * @param cursor
	 */
	private void closeCursor(Cursor cursor) {
		// Null and already-closed cursors are ignored, so callers can pass any cursor here.
		if (cursor != null) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * 关闭数据库连接
	 */
	public void closeDB() {
		// Closes the connection shared through the singleton, so every later query needs init to
		// run again.
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

	public void deleteFromMessageTable() {
		// A null where clause removes every row, across all login names and dates.
		db.delete("t_message", null, null);
	}

}
