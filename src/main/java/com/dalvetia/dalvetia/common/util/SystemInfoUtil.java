/*
 * Reads device and app metadata. loadPhoneStatus copies many android.os.Build fields into locals
 * and prints only MODEL to standard output. channel reads the "pub_channel" entry from the
 * application's manifest meta-data and returns it as a string. If the package lookup fails, it
 * logs the exception and returns null.
 */
package com.dalvetia.dalvetia.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class SystemInfoUtil {

	static Context mContext = null;

	public static void loadPhoneStatus() {

		String MODEL = android.os.Build.MODEL;
		
		String SDK = android.os.Build.VERSION.SDK;
		
		String RELEASE = android.os.Build.VERSION.RELEASE;

		String BOARD = android.os.Build.BOARD;
		
		String BOOTLOADER = android.os.Build.BOOTLOADER;
		
		String BRAND = android.os.Build.BRAND;
		
		String CPU_ABI = android.os.Build.CPU_ABI;

		String CPU_ABI2 = android.os.Build.CPU_ABI2;

		String DEVICE = android.os.Build.DEVICE;
		
		String DISPLAY = android.os.Build.DISPLAY;

		String FINGERPRINT = android.os.Build.FINGERPRINT;

		String HARDWARE = android.os.Build.HARDWARE;

		String HOST = android.os.Build.HOST;

		String USER = android.os.Build.USER;

		String PRODUCT = android.os.Build.PRODUCT;

		String MANUFACTURER = android.os.Build.MANUFACTURER;

		System.out.println(MODEL + "----");
	}

	/**
	 * 
	 * 获取渠道
	 */
	public static String channel(Context context) {

		// The application context is kept in a static field and stays referenced after this call returns.
		mContext = context.getApplicationContext();
		String myApiKey = null;
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data, and the next call then
			// throws.
			Bundle bundle = ai.metaData;
			myApiKey = bundle.getString("pub_channel");

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return myApiKey;

	}

}
