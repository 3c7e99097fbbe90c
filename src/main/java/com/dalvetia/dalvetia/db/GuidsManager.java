/*
 * Records guid strings in the guids table and checks whether a given guid is already stored. Each
 * instance has its own helper, and each call opens the database and closes it in its finally
 * block, so no connection is kept between calls.
 */
package com.dalvetia.dalvetia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

//存储guids
public class GuidsManager{
	public static final String GUIDSTABLE="guids";
	public static final String GUID="guidd";

	private SQLiteDatabase db;
	private DBHelper dbHelper;

	public GuidsManager(Context context){
		dbHelper = new DBHelper(context);
	}

	/**
	 * 添加一个guid到数据库
	 * @param gui guid
	 * @return 添加结果
	 */
	public boolean insert(String gui){
		boolean idsu = false;
		db = dbHelper.getWritableDatabase();
		try{
			// The id column is always written as 1 and the guid is bound as a parameter; any
			// exception from execSQL is printed and reported as false.
			String sql = "insert into " + GUIDSTABLE+" (id, " + GUID + ") values(1,?)";
			db.execSQL(sql, new Object[] { String.valueOf(gui) });
			idsu = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return idsu;
	}

	/**
	 * 验证guid是否存在
	 * @param gui guid
	 * @return 是否存在
	 */
	public boolean checkAll(String gui){
		boolean isHas = false;
		int i = 0;
		Cursor c = null;
		try{
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + GUIDSTABLE+" where "+GUID+"=?";
			c = db.rawQuery(sql, new String[] { String.valueOf(gui) });
			if(c!=null){
				// The guid counts as present when the query returns at least one row; the cursor
				// is closed here inside the try block.
				isHas = c.getCount() > 0;
				c.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(i!=0){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return isHas;
	}
}
