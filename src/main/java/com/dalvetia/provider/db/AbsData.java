package com.dalvetia.provider.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * A row of a table behind DataProvider: content://<package>.provider/<table name>.
 */
public abstract class AbsData {
    public int _id;
    public long timestamp;

    public abstract String getTableName();

    public abstract ContentValues putValues();

    public static Uri getContentUri(Class<? extends AbsData> clazz, Context context) {
        String table;
        try {
            table = clazz.newInstance().getTableName();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't create " + clazz, e);
        }
        return Uri.parse("content://" + context.getPackageName() + ".provider/" + table);
    }

    /**
     * Adds this row and takes the _id it got.
     */
    public void insert(Context context) {
        Uri uri = context.getContentResolver().insert(getContentUri(getClass(), context), putValues());
        if (uri != null) {
            _id = (int) ContentUris.parseId(uri);
        }
    }

    /**
     * Writes this row over the one with the same _id.
     */
    public void update(Context context) {
        context.getContentResolver().update(getContentUri(getClass(), context), putValues(), "_id=?",
                new String[] { String.valueOf(_id) });
    }
}
