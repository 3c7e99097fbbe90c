/*
 * Serves the cache_files table of the SQLite database cache.db through the ContentProvider
 * methods. The Uri is passed in but never chooses a table, so every call reaches the same table.
 * insert and update put the current time in milliseconds into update_time before writing, which
 * overwrites any update_time the caller gave.
 */
package com.android.cache.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The ContentProvider of the CacheFiles table; each insert and update stamps update_time.
 */
public class CacheProvider extends ContentProvider {
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new CacheDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(CacheFiles.TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The caller's ContentValues object itself gets the update_time entry.
        values.put("update_time", System.currentTimeMillis());
        long id = mHelper.getWritableDatabase().insert(CacheFiles.TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes null. Otherwise the new row
        // id is appended, so row 5 gives .../cache_files/5.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(CacheFiles.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        values.put("update_time", System.currentTimeMillis());
        return mHelper.getWritableDatabase().update(CacheFiles.TABLE_NAME, values, selection, selectionArgs);
    }

    private static class CacheDbHelper extends SQLiteOpenHelper {
        CacheDbHelper(Context context) {
            // Schema version 1 with an empty onUpgrade, so a version change would leave the table
            // as it is.
            super(context, "cache.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CacheFiles.createTable());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
