/*
 * Keeps a local SQLite copy of topic classifications, as typeid and title pairs, in the
 * topic_classifys table. insert replaces the whole table with the given list, delete empties it,
 * and getAll reads every row back into TopicClassify objects. Each method opens the database
 * through DBHelper, stores the handle in the shared db field and closes it in finally, so no
 * connection stays open between calls.
 */
package com.dalvetia.dalvetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.dalvetia.model.TopicClassify;

import java.util.ArrayList;
import java.util.List;

public class TopicClassifyManager {

	private DBHelper dbHelper; // 数据访问对象
	/**
	 * Every method reassigns this field and closes it before returning, so it holds no usable
	 * connection between calls.
	 */
	private SQLiteDatabase db;
	public static final String TOPIC_CLASSIFYTABLE = "topic_classifys";
	public static final String TYPEID = "typeid";
	public static final String TITLE = "title";
	
	

	public TopicClassifyManager(Context ctx) {
		// 创建或打开数据库
		dbHelper = new DBHelper(ctx);
	}

	/**
	 * 插入数据（先清空表）
	 */
	public boolean insert(List<TopicClassify> topicClassifys) {
		boolean isinsert = false;
		try {
			db = dbHelper.getWritableDatabase();
			// The table is cleared first so the list becomes its full contents; an empty list
			// leaves the table empty and still returns true.
			String sql1 = "DELETE FROM " + TOPIC_CLASSIFYTABLE;

			db.execSQL(sql1);
			for (int i = 0; i < topicClassifys.size(); i++) {
				TopicClassify topicClassify = topicClassifys.get(i);
				
				ContentValues values = new ContentValues();                           
				
				values.put(TYPEID, topicClassify.getTypeid());
				values.put(TITLE, topicClassify.getTitle());             
			
				// Rows are inserted one by one with no transaction, so an exception partway
				// through leaves the table cleared, holding only the rows written so far, and
				// returns false.
				db.insert(TOPIC_CLASSIFYTABLE, null, values);

			}

			
			isinsert = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				 db.close();
			}
		}
		return isinsert;
	}

	/**
	 * 删除所有数据
	 */
	public void delete() {
		try {
			db = dbHelper.getReadableDatabase();

			String sql = "DELETE FROM " + TOPIC_CLASSIFYTABLE;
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
	 * 查询所有的分类
	 */
	public List<TopicClassify>  getAll() {
		// On any error the rows gathered so far are returned, possibly none, never null.
		List<TopicClassify> topicClassifys = new ArrayList<TopicClassify>();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + TOPIC_CLASSIFYTABLE;
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				TopicClassify topicClassify=new TopicClassify();
			
				topicClassify.setTypeid(cursor.getString(cursor.getColumnIndexOrThrow(TYPEID)));
				topicClassify.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
				
				topicClassifys.add(topicClassify);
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
		return topicClassifys;
	}
	
	

}
