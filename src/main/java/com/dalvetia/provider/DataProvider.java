/*
 * Gives ContentResolver access to the tables of DBOpenHelper's database. There is no URI matcher:
 * every operation takes its table name from the URI's last path segment and passes selection,
 * arguments and values straight to SQLiteDatabase.
 */
package com.dalvetia.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The ContentProvider of DBOpenHelper's tables; the last path segment of the URI names the table
 * (see AbsData.getContentUri).
 */
public class DataProvider extends ContentProvider {
    private DBOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DBOpenHelper(getContext());
        // Only builds the helper. The database opens on the first getReadableDatabase or
        // getWritableDatabase call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are always null, so only plain filtered and sorted queries are
        // possible.
        return mHelper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes null. Otherwise the new row
        // id is appended, so ".../t" with id 7 gives ".../t/7".
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed. update below likewise returns the number of rows
        // changed.
        return mHelper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }
}
