/*
 * Stores the sensor property list and its version in the "SensorsList" preferences file, and looks
 * up entries by sensor id. The lookup falls back to the bundled raw JSON when nothing is saved.
 * hasNew compares a version id against the one that saveSensorsList stored. The file also has
 * small checks on sensor ids and times.
 */
package com.dalvetia.dalvetia.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.cache.utility.CacheUtility;
import com.dalvetia.api.JsonDataFactory;
import com.dalvetia.api.SensorProperties;
import com.dalvetia.dalvetia.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SensorUtils {
	
	public static void saveSensorsList( Context context , String versionId , String sensorsList ){
		SharedPreferences preferences = context.getSharedPreferences("SensorsList", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("versionId", versionId);
		editor.putString("SensorsList", sensorsList);
		editor.commit();
	}
	
	public static boolean hasNew( Context context , String versionId ){
		SharedPreferences preferences = context.getSharedPreferences("SensorsList", Context.MODE_PRIVATE);
		String oldVersionId = preferences.getString("versionId", null);
		// True when versionId is empty, or when it differs from the stored id, including when no
		// id is stored (null); equal non-empty ids give false.
		return TextUtils.isEmpty( versionId ) 
				|| ( !TextUtils.isEmpty( versionId ) && !versionId.equals( oldVersionId ) );
	}
	
	public static XMLResParser.Item[] getSensorItems( Context context ){
		XMLResParser parser = new XMLResParser( context );
		XMLResParser.RootData rootData = parser.parser( R.xml.sensor );
		XMLResParser.Item[] items = rootData.getChildren( XMLResParser.Item.class , true );
		return items;
	}
	
	public static SensorProperties getSensorProperties( Context context , int sensor_id ){
		SharedPreferences preferences = context.getSharedPreferences("SensorsList", Context.MODE_PRIVATE);
		String dalvetiaJson = preferences.getString("SensorsList", null);
		// A missing or empty saved list falls back to the bundled R.raw.sensor JSON.
		if( TextUtils.isEmpty( dalvetiaJson ) ){
			dalvetiaJson = new String( CacheUtility.read( context.getResources().openRawResource( R.raw.sensor ) ) );
		}
		SensorProperties result = null;
		try {
			// Returns the first entry whose sensor_id matches; gives null when none match or the
			// JSON fails to parse.
			List<SensorProperties> mList = JsonDataFactory.getDataArray( SensorProperties.class , new JSONArray( dalvetiaJson ));
			for (SensorProperties sensorProperties : mList ) {
				if( sensorProperties.sensor_id == sensor_id ){
					result = sensorProperties;
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static List<SensorProperties> getSensorProperties( Context context){
		// Unlike the lookup by id, this reads only the bundled resource and ignores any saved
		// list; gives null on a JSON error.
		String dalvetiaJson = new String( CacheUtility.read( context.getResources().openRawResource( R.raw.sensor ) ) );
		List<SensorProperties> result = null;
		try {
			result = JsonDataFactory.getDataArray( SensorProperties.class , new JSONArray( dalvetiaJson ));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean isTemperature( int sensor_id ){
		return sensor_id == 1;
	}
	
	public static boolean isVisibleTip(int sensor_id) {
		return sensor_id == 5;
	}
	public static boolean isSpitNight(int sensor_id) {
		return sensor_id == 2 || sensor_id == 4;
	}
	
	
	
	/**
	 * 是否属于夜晚
	 * @param times
	 * @return
	 */
	public static boolean isNight(long times) {
		/*小时*/
		final String FORMAT_DDHH = "HH";
		/*用小时来判断是否是夜晚，6点及之前算夜晚*/
		String hh = new SimpleDateFormat(FORMAT_DDHH, Locale.getDefault()).format(times);
		// Hours 00 through 06 in the default time zone count as night, so 06:59 is night and 07:00
		// is not.
		return Integer.parseInt(hh) <= 6;
	}

	/**
	 * 时间减一天
	 * @return
	 */
	public static long getLastTime() {
		// Subtracts 86,400,000 ms; the L suffix makes the last multiplication use long arithmetic.
		return (System.currentTimeMillis() - 24 * 3600 * 1000L);
	}
}
