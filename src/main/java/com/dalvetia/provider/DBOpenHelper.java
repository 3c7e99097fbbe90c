/*
 * Opens the provider's SQLite database and, on first open, creates the devices table from the SQL
 * that Device builds.
 */
package com.dalvetia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvetia.provider.db.Device;

public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context) {
        // Database file name and schema version 1; raising the version number makes
        // SQLiteOpenHelper call onUpgrade.
        super(context, "ikairprovider.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Device.createTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
