/*
 * Caches lists of Experience topics in the topic_all SQLite table, grouped by a typeid column.
 * insert replaces the rows of one typeid, getAll reads them back for that typeid, and delete
 * clears every type. Each method opens the database through DBHelper into the shared db field,
 * closes it in finally, and prints and swallows exceptions.
 */
package com.dalvetia.dalvetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.dalvetia.model.Experience;

import java.util.ArrayList;
import java.util.List;

public class TopicAllManager {
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    public static final String TOPIC_ALLTABLE = "topic_all";
    public final static String NICKNAME = "nickname";
    public final static String SEX = "sex";
    public final static String TITLE = "title";
    public final static String SUBDETAIL = "subdetail";
    public final static String CREATEDATE = "createdate";
    public final static String ZUSM = "zsum";
    public final static String PUSM = "psum";
    public final static String GUID = "guid";
    public final static String LOGO = "logo";
    public final static String TYPEID = "typeid";
    public final static String PAGEINDEX = "pageindex";

    public TopicAllManager(Context context) {
        super();
        dbHelper = new DBHelper(context);
    }

    /**
     * A null or empty list returns false and leaves the table untouched, so an empty list never
     * clears a type. Otherwise the old rows for this typeid are deleted and one row per Experience
     * is added, each stamped with typeid.
     */
    public boolean insert(List<Experience> beanlist, String typeid) {
        boolean flag = false;
        if (beanlist == null || beanlist.size() == 0) {
            return false;
        }
        try {
            db = dbHelper.getWritableDatabase();
            // These statements run without a transaction, so each commits on its own. If an insert
            // throws, the old rows for this typeid are already gone, only the rows added so far
            // remain, and false is returned.
            db.execSQL("DELETE FROM " + TOPIC_ALLTABLE + " where "
                + TYPEID + "=?", new Object[]{typeid});
            for (int i = 0; i < beanlist.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(TYPEID, typeid);
                values.put(NICKNAME, beanlist.get(i).getNickname());
                values.put(SEX, beanlist.get(i).getSex());
                values.put(TITLE, beanlist.get(i).getTitle());
                values.put(SUBDETAIL, beanlist.get(i).getSubdetail());
                values.put(CREATEDATE, beanlist.get(i).getCreatedate());
                values.put(ZUSM, beanlist.get(i).getZsum());
                values.put(PUSM, beanlist.get(i).getPsum());
                values.put(GUID, beanlist.get(i).getGuid());
                values.put(LOGO, beanlist.get(i).getLogo());
                db.insert(TOPIC_ALLTABLE, null, values);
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

    /**
     * Clears topics of every typeid, not just one.
     */
    public void delete() {
        try {
            db = dbHelper.getReadableDatabase();
            db.execSQL("DELETE FROM " + TOPIC_ALLTABLE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 查询同一类型下的所有话题
     */
    public ArrayList<Experience> getAll(String typeid) {
        // Returns an empty list when the typeid has no rows or the query fails. Rows come in
        // whatever order the query yields, since there is no ORDER BY, and typeid is not copied
        // into the beans.
        ArrayList<Experience> arraylist = new ArrayList<Experience>();
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + TOPIC_ALLTABLE + " where "
                + TYPEID + "=?", new String[]{typeid});
            while (cursor != null && cursor.moveToNext()) {
                Experience bean = new Experience();
                bean.setNickname(cursor.getString(cursor
                    .getColumnIndexOrThrow(NICKNAME)));
                bean.setSex(cursor.getString(cursor.getColumnIndexOrThrow(SEX)));
                bean.setTitle(cursor.getString(cursor
                    .getColumnIndexOrThrow(TITLE)));
                bean.setSubdetail(cursor.getString(cursor
                    .getColumnIndexOrThrow(SUBDETAIL)));
                bean.setCreatedate(cursor.getString(cursor
                    .getColumnIndexOrThrow(CREATEDATE)));
                bean.setZsum(cursor.getString(cursor
                    .getColumnIndexOrThrow(ZUSM)));
                bean.setPsum(cursor.getString(cursor
                    .getColumnIndexOrThrow(PUSM)));
                bean.setGuid(cursor.getString(cursor
                    .getColumnIndexOrThrow(GUID)));
                bean.setLogo(cursor.getString(cursor
                    .getColumnIndexOrThrow(LOGO)));
                arraylist.add(bean);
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
        return arraylist;
    }

}
