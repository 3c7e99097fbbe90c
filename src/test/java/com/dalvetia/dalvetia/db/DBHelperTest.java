package com.dalvetia.dalvetia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void createsTheTablesTheManagersUse() {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> tables = new HashSet<>();
        Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        for (String t : new String[] {"user_devices", "sensorsCOLORtable", "sensorslisttable2", "topic_all",
                "remind", "remindDetail", "guids", "userinfo", "accountBindingState", "recommend",
                "device_environment_data"}) {
            assertTrue(t, tables.contains(t));
        }
        assertEquals(Constants.DB_VERTION, db.getVersion());
    }
}
