/*
 * Caches sensor definitions and their color bands in two SQLite tables linked by a shared
 * sensor_id text column, and reads them back as SensorsListModel objects. insert replaces both
 * tables in one transaction; checkAll, checkAlls and check rebuild each sensor with its band list
 * by running one band query per sensor row. setSensorBasicInfo and setSensorColorInfo fill fields
 * of a passed-in SensorsListShowMolde. getSensorValueColorAndDesc and getSensorMaxValue load every
 * sensor through checkAlls and then scan one sensor's bands in memory. Each method that touches
 * the database opens it through DBHelper into the shared db field, closes it in finally, and
 * prints and swallows exceptions, so callers get an empty, null, false or partly filled result
 * instead.
 */
package com.dalvetia.dalvetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.model.SensorsColorsModel;
import com.dalvetia.dalvetia.model.SensorsListModel;
import com.dalvetia.dalvetia.model.SensorsListShowMolde;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SensorsListDatabaseManager {
    private DBHelper dbHelper;
    /**
     * Shared by the database methods: each call reassigns it to a fresh handle and closes it
     * before returning, so no handle is kept open between calls.
     */
    private SQLiteDatabase db;
    public static final String SENSORSLISTRTABLE = "sensorslisttable2";
    /**
     * Same column name as SENSORID in the band table; deleteInUserId relies on this shared name to
     * reuse one where clause for both tables.
     */
    public final static String CSENSORID = "sensor_id";
    public final static String TITLE = "title";
    public final static String VARTABLENAME = "vartablename";
    public final static String VARTYPEID = "vartypeid";
    public final static String UNIT = "unit";
    public final static String MAXTICK = "maxtick";
    public final static String ICON = "icon";
    public final static String PROMPT = "prompt";
    /**
     * Every column except the autoincrement id is TEXT, so numeric values such as maxtick are
     * stored as strings.
     */
    public static final String SensorsListCreate = "CREATE TABLE IF NOT EXISTS "
        + SENSORSLISTRTABLE
        + "("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + CSENSORID
        + " text,"
        + TITLE
        + " text,"
        + VARTABLENAME
        + " text,"
        + VARTYPEID
        + " text,"
        + UNIT
        + " text,"
        + MAXTICK
        + " text,"
        + ICON
        + " text,"
        + PROMPT
        + " text"
        + ")";

    public static final String SENSORSCOLORTABLE = "sensorsCOLORtable";
    public final static String SENSORID = "sensor_id";
    public final static String HIGH = "high";
    public final static String LOW = "low";
    public final static String COLOR = "color";
    public final static String LEVEL = "level";
    public final static String LEVLETITLE = "leveltitle";

    /**
     * One row per color band. high and low are text, so setSensorColorInfo casts them to REAL and
     * the in-memory helpers parse them with getfloat.
     */
    public static final String SensorsColorCreate = "CREATE TABLE IF NOT EXISTS "
        + SENSORSCOLORTABLE + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + SENSORID + " text," + HIGH + " text," + LOW + " text," + COLOR
        + " text," + LEVEL + " text," + LEVLETITLE + " text" + ")";
    Context context;

    public SensorsListDatabaseManager(Context context) {
        super();
        dbHelper = new DBHelper(context);
    }

    /**
     * Replaces the whole cache: both tables are emptied and refilled inside a single transaction,
     * so the new rows become visible together once it commits. A null or empty list returns false
     * without touching the tables. Example: two sensors with three bands each give 2 sensor rows
     * and 6 band rows.
     */
    public boolean insert(List<SensorsListModel> beanlist) {
        boolean flag = false;
        if (beanlist != null && beanlist.size() != 0) {
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                db.execSQL("DELETE FROM " + SENSORSLISTRTABLE);
                db.execSQL("DELETE FROM " + SENSORSCOLORTABLE);
                for (int i = 0; i < beanlist.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put(CSENSORID, beanlist.get(i).getSensor_id());
                    values.put(TITLE, beanlist.get(i).getTitle());
                    values.put(VARTABLENAME, beanlist.get(i).getVartablename());
                    values.put(VARTYPEID, beanlist.get(i).getVartypeid());
                    values.put(UNIT, beanlist.get(i).getUnit());
                    values.put(MAXTICK, beanlist.get(i).getMaxtick());
                    values.put(ICON, beanlist.get(i).getIcon());
                    values.put(PROMPT, beanlist.get(i).getPrompt());

                    db.insert(SENSORSLISTRTABLE, null, values);

                    for (int j = 0; j < beanlist.get(i).getColors().size(); j++) {
                        ContentValues values2 = new ContentValues();
                        values2.put(SENSORID, beanlist.get(i).getSensor_id());
                        // Values are trimmed so the stored band limits and color carry no
                        // surrounding spaces.
                        values2.put(HIGH, beanlist.get(i).getColors().get(j)
                            .getHigh().trim());
                        values2.put(LEVEL, beanlist.get(i).getColors().get(j)
                            .getLevel().trim());
                        values2.put(COLOR, beanlist.get(i).getColors().get(j)
                            .getColor().trim());
                        // Unlike the other band fields, the level title is stored untrimmed.
                        values2.put(LEVLETITLE, beanlist.get(i).getColors()
                            .get(j).getLeveltitle());
                        values2.put(LOW, beanlist.get(i).getColors().get(j)
                            .getLow().trim());
                        db.insert(SENSORSCOLORTABLE, null, values2);
                    }

                }
                // flag is set only after the transaction is marked successful; any exception
                // before this point skips it, so the method returns false.
                db.setTransactionSuccessful();
                flag = true;
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    // Ends the transaction only if the try block did not already. Ending it
                    // without setTransactionSuccessful rolls back and restores the rows the DELETE
                    // statements removed; for instance, a null band limit makes trim throw and the
                    // old cache survives.
                    if (db.isOpen() && db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
            }
        }

        return flag;
    }

    /**
     * Empties both tables. An exception is printed and the method returns normally.
     */
    public void delete() {
        try {
            db = dbHelper.getReadableDatabase();
            db.execSQL("DELETE FROM " + SENSORSLISTRTABLE);
            db.execSQL("DELETE FROM " + SENSORSCOLORTABLE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns every sensor row in the order the query yields them, each with a fresh band list
     * filled by a second query on its sensor_id; unlike check, that band query has no ORDER BY. An
     * empty table gives an empty list. If a read throws, the list holds only the sensors built
     * before the failure.
     */
    public ArrayList<SensorsListModel> checkAll() {
        ArrayList<SensorsListModel> arraylist = new ArrayList<SensorsListModel>();
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + SENSORSLISTRTABLE, null);
            db.beginTransaction();
            while (cursor != null && cursor.moveToNext()) {
                SensorsListModel bean = new SensorsListModel();
                bean.setSensor_id(cursor.getString(cursor
                    .getColumnIndexOrThrow(CSENSORID)));
                bean.setTitle(cursor.getString(cursor
                    .getColumnIndexOrThrow(TITLE)));
                bean.setVartablename(cursor.getString(cursor
                    .getColumnIndexOrThrow(VARTABLENAME)));
                bean.setVartypeid(cursor.getString(cursor
                    .getColumnIndexOrThrow(VARTYPEID)));
                bean.setUnit(cursor.getString(cursor.getColumnIndexOrThrow(UNIT)));
                bean.setMaxtick(cursor.getString(cursor
                    .getColumnIndexOrThrow(MAXTICK)));
                bean.setIcon(cursor.getString(cursor.getColumnIndexOrThrow(ICON)));
                bean.setPrompt(cursor.getString(cursor
                    .getColumnIndexOrThrow(PROMPT)));
                // Opened once per sensor row and closed at the end of each iteration; the finally
                // block also closes it in case a read throws mid-loop.
                cursor2 = db.rawQuery("SELECT * FROM " + SENSORSCOLORTABLE
                    + " where " + SENSORID + "=?",
                    new String[]{bean.getSensor_id()});
                bean.setColors(new ArrayList<SensorsColorsModel>());
                while (cursor2 != null && cursor2.moveToNext()) {
                    SensorsColorsModel sensoescolorbean = new SensorsColorsModel();
                    sensoescolorbean.setSensor_id(bean.getSensor_id());
                    sensoescolorbean.setHigh(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(HIGH)));
                    sensoescolorbean.setLevel(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(LEVEL)));
                    sensoescolorbean.setColor(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(COLOR)));
                    sensoescolorbean.setLeveltitle(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(LEVLETITLE)));
                    sensoescolorbean.setLow(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(LOW)));
                    bean.getColors().add(sensoescolorbean);
                }
                arraylist.add(bean);

                if (cursor2 != null) {
                    cursor2.close();
                }

            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return arraylist;
    }

    /**
     * Reads the same data as checkAll but keys it by sensor_id. If two sensor rows share an id,
     * the later one replaces the earlier in the map, and both get the same bands because the band
     * query matches on id.
     */
    public HashMap<String, SensorsListModel> checkAlls() {
        HashMap<String, SensorsListModel> hashmap = new HashMap<String, SensorsListModel>();
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + SENSORSLISTRTABLE, null);
            db.beginTransaction();
            while (cursor != null && cursor.moveToNext()) {
                SensorsListModel bean = new SensorsListModel();
                bean.setSensor_id(cursor.getString(cursor
                    .getColumnIndexOrThrow(CSENSORID)));
                bean.setTitle(cursor.getString(cursor
                    .getColumnIndexOrThrow(TITLE)));
                bean.setVartablename(cursor.getString(cursor
                    .getColumnIndexOrThrow(VARTABLENAME)));
                bean.setVartypeid(cursor.getString(cursor
                    .getColumnIndexOrThrow(VARTYPEID)));
                bean.setUnit(cursor.getString(cursor.getColumnIndexOrThrow(UNIT)));
                bean.setMaxtick(cursor.getString(cursor
                    .getColumnIndexOrThrow(MAXTICK)));
                bean.setIcon(cursor.getString(cursor.getColumnIndexOrThrow(ICON)));
                bean.setPrompt(cursor.getString(cursor
                    .getColumnIndexOrThrow(PROMPT)));
                cursor2 = db.rawQuery("SELECT * FROM " + SENSORSCOLORTABLE
                    + " where " + SENSORID + "=?",
                    new String[]{bean.getSensor_id()});
                bean.setColors(new ArrayList<SensorsColorsModel>());
                while (cursor2 != null && cursor2.moveToNext()) {
                    SensorsColorsModel sensoescolorbean = new SensorsColorsModel();
                    sensoescolorbean.setSensor_id(bean.getSensor_id());
                    sensoescolorbean.setHigh(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(HIGH)));
                    sensoescolorbean.setLevel(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(LEVEL)));
                    sensoescolorbean.setColor(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(COLOR)));
                    sensoescolorbean.setLeveltitle(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(LEVLETITLE)));
                    sensoescolorbean.setLow(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(LOW)));
                    bean.getColors().add(sensoescolorbean);
                }
                hashmap.put(bean.getSensor_id(), bean);

                if (cursor2 != null) {
                    cursor2.close();
                }

            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return hashmap;
    }

    /**
     * 按id查询一条传感器信息
     */
    public synchronized SensorsListModel check(String sensor_id) {
        // Returns null when no row matches. With several matching rows, each pass builds a new
        // bean and the last one is returned. Bands come in ascending id order, which is the order
        // insert added them, and the color is trimmed again on read.
        SensorsListModel bean = null;
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + SENSORSLISTRTABLE
                + " where " + CSENSORID + "=?", new String[]{sensor_id});

            while (cursor != null && cursor.moveToNext()) {
                bean = new SensorsListModel();
                bean.setSensor_id(cursor.getString(cursor
                    .getColumnIndexOrThrow(CSENSORID)));
                bean.setTitle(cursor.getString(cursor
                    .getColumnIndexOrThrow(TITLE)));
                bean.setVartablename(cursor.getString(cursor
                    .getColumnIndexOrThrow(VARTABLENAME)));
                bean.setVartypeid(cursor.getString(cursor
                    .getColumnIndexOrThrow(VARTYPEID)));
                bean.setUnit(cursor.getString(cursor.getColumnIndexOrThrow(UNIT)));
                bean.setMaxtick(cursor.getString(cursor
                    .getColumnIndexOrThrow(MAXTICK)));
                bean.setIcon(cursor.getString(cursor.getColumnIndexOrThrow(ICON)));
                bean.setPrompt(cursor.getString(cursor
                    .getColumnIndexOrThrow(PROMPT)));
                // Closes the band cursor of the previous matching row before opening a new one, so
                // only one stays open.
                if (cursor2 != null) {
                    cursor2.close();
                }
                cursor2 = db.rawQuery("SELECT * FROM " + SENSORSCOLORTABLE
                    + " where " + SENSORID + "=? order by id asc",
                    new String[]{sensor_id});
                bean.setColors(new ArrayList<SensorsColorsModel>());
                while (cursor2 != null && cursor2.moveToNext()) {
                    SensorsColorsModel sensoescolorbean = new SensorsColorsModel();
                    sensoescolorbean.setSensor_id(bean.getSensor_id());
                    sensoescolorbean.setHigh(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(HIGH)));
                    sensoescolorbean.setLow(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(LOW)));
                    sensoescolorbean.setColor(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(COLOR)).trim());
                    sensoescolorbean.setLevel(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(LEVEL)));
                    sensoescolorbean.setLeveltitle(cursor2.getString(cursor2
                        .getColumnIndexOrThrow(LEVLETITLE)));
                    bean.getColors().add(sensoescolorbean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return bean;
    }

    /**
     * Removes one sensor and its bands. The single where clause fits both tables because both use
     * the column name sensor_id. The two deletes run outside a transaction.
     */
    public void deleteInUserId(String sensor_id) {
        try {
            String wherestr = CSENSORID + "=?";
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM " + SENSORSLISTRTABLE + " where "
                + wherestr, new Object[]{sensor_id});
            db.execSQL("DELETE FROM " + SENSORSCOLORTABLE + " where "
                + wherestr, new Object[]{sensor_id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * True only when the sensor has a row in the sensor table and at least one band row, so a
     * sensor without bands reports false.
     */
    public boolean checkIsEx(String sensor_id) {
        boolean isFlg = false;
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + SENSORSLISTRTABLE
                + " where " + CSENSORID + "=?", new String[]{sensor_id});
            if (cursor != null && cursor.moveToNext()) {
                cursor2 = db.rawQuery("SELECT * FROM " + SENSORSCOLORTABLE
                    + " where " + SENSORID + "=?", new String[]{sensor_id});
                if (cursor2 != null && cursor2.moveToNext()) {
                    isFlg = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (cursor2 != null) {
                    cursor2.close();
                }
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return isFlg;
    }

    /*
     * 获取传感器一般参数信息
     */
    public SensorsListShowMolde setSensorBasicInfo(SensorsListShowMolde bean) {
        // Fills title, unit and maxValue (taken from maxtick) on the given bean from the first
        // matching row and returns the same object. With no match the bean comes back unchanged.
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            String sql = "select " + TITLE + "," + UNIT + "," + MAXTICK
                + " from " + SENSORSLISTRTABLE + " where " + CSENSORID
                + "=?";
            Log.i("SensorsListDatabaseManager", sql);
            c = db.rawQuery(sql, new String[]{bean.getSensorid()});
            if (c != null && c.moveToNext()) {
                bean.setTitle(c.getString(c.getColumnIndex(TITLE)));
                bean.setUnit(c.getString(c.getColumnIndex(UNIT)));
                bean.setMaxValue(c.getString(c.getColumnIndex(MAXTICK)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return bean;
    }

    /*
     * 获取传感器颜色信息
     */
    public SensorsListShowMolde setSensorColorInfo(SensorsListShowMolde bean) {
        // Finds the band that holds bean.getValue(): low is inclusive and high exclusive, so with
        // bands 5–20 and 20–40 the value 20 falls in the second. When several rows match, the
        // first one returned is used. When none match, the bean's description and color keep their
        // previous values.
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            String str[] = new String[2];
            str[0] = bean.getValue();
            str[1] = bean.getSensorid();
            // Both sides are stored as text, so they are cast to REAL and compared as numbers.
            // For example, value "15" with low "5" and high "20" finds that band.
            String sql = "select " + LEVLETITLE + "," + COLOR + " from "
                + SENSORSCOLORTABLE + " where CAST(" + LOW + " AS REAL)<=CAST(? AS REAL) and CAST("
                + HIGH + " AS REAL)>CAST(? AS REAL) and " + SENSORID + "=?";
            Log.i("SensorsListDatabaseManager", sql);
            // The value is bound twice, once for each comparison, and the sensor id fills the
            // third placeholder.
            c = db.rawQuery(sql, new String[]{String.valueOf(str[0]),
                String.valueOf(str[0]), String.valueOf(str[1])});
            if (c != null && c.moveToNext()) {
                bean.setValueDescrib(c.getString(c.getColumnIndex(LEVLETITLE)));
                bean.setValueColor(c.getString(c.getColumnIndex(COLOR)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return bean;
    }

    /**
     * Returns 0 when StringUtil.isEmpty reports the string empty. Otherwise Float.parseFloat is
     * used; it throws NumberFormatException on non-numeric text, and this method does not catch
     * it.
     */
    private float getfloat(String s) {
        float result = 0;
        if (StringUtil.isEmpty(s)) {
            result = 0;
        } else {
            result = Float.parseFloat(s);
        }
        return result;
    }

    /**
     * Picks a color and description for a reading by scanning the sensor's bands in the order
     * checkAlls loaded them and taking the first whose high exceeds the value; low is not
     * consulted. Returns {color, description}, which defaults to #ffffff and an empty string when
     * the sensor has no bands. Every call reloads all sensors through checkAlls.
     */
    public String[] getSensorValueColorAndDesc(Context context,
                                               String sensor_id, String sensorValue) {
        this.context = context;
        String mycolor = "#ffffff";
        String mydesc = "";
        // A separate manager instance does the loading, so checkAlls does not touch this object's
        // db field.
        SensorsListDatabaseManager sensorsListDatabaseManager = new SensorsListDatabaseManager(
            context);
        HashMap<String, SensorsListModel> sensoriesListTitleMap = sensorsListDatabaseManager
            .checkAlls();
        SensorsListModel sensoriesListBean = sensoriesListTitleMap
            .get(sensor_id);
        float value = getfloat(sensorValue);
        // Example with highs 10, 20, 30: value 5 takes the first band and 25 the third. Value 35
        // matches none, so the check after the break assigns the last band.
        for (int j = 0; j < sensoriesListBean.getColors().size(); j++) {
            float high = getfloat(sensoriesListBean.getColors().get(j)
                .getHigh());
            if (value < high) {
                mycolor = sensoriesListBean.getColors().get(j).getColor();
                mydesc = sensoriesListBean.getColors().get(j).getLeveltitle();
                break;
            }
            // Reached with no earlier match only when this is the last band, so a value at or
            // above every high gets the last band.
            if (j == (sensoriesListBean.getColors().size() - 1)) {
                mycolor = sensoriesListBean.getColors().get(j).getColor();
                mydesc = sensoriesListBean.getColors().get(j).getLeveltitle();

            }
        }
        String[] result = new String[2];
        result[0] = mycolor;
        result[1] = mydesc;
        return result;
    }

    /**
     * Returns the largest band high for the sensor. The running maximum starts at 0, so a sensor
     * with no bands, or with only negative highs, yields 0. Example: highs 10, 30, 20 give 30.
     */
    public float getSensorMaxValue(Context context, String sensor_id) {
        this.context = context;
        SensorsListDatabaseManager sensorsListDatabaseManager = new SensorsListDatabaseManager(
            context);
        HashMap<String, SensorsListModel> sensoriesListTitleMap = sensorsListDatabaseManager
            .checkAlls();
        SensorsListModel sensoriesListBean = sensoriesListTitleMap
            .get(sensor_id);
        float maxvalue = 0;
        for (int j = 0; j < sensoriesListBean.getColors().size(); j++) {
            float tempvalue = getfloat(sensoriesListBean.getColors().get(j)
                .getHigh());
            if (maxvalue <= tempvalue) {
                maxvalue = tempvalue;
            }
        }
        return maxvalue;
    }

}
