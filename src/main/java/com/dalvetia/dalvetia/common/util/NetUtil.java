/*
 * Reports the device's active connection as one of the integer constants below. noNet wraps that
 * check as a boolean.
 */
package com.dalvetia.dalvetia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetUtil {
	private static final String TAG = NetUtil.class.getSimpleName();
	/**
	 * 无网络
	 */
	public static final int NO_NET = -1;

	/**
	 * 流量
	 */
	public static final int MOBILE_NET = 2;

	/**
	 * wifi
	 */
	public static final int WIFI_NET = 1;

	/**
	 * 未知网络
	 */
	public static final int UNKNOW_NET = 6;

	public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * 检测网络状态
	 * 
	 * @param context
	 * @return
	 */
	public static int checkNetType(Context context) {

		int netWorkType = NO_NET;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService("connectivity");
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// No active network, or one that is not available, leaves the result as NO_NET. Types
			// other than mobile and wifi map to UNKNOW_NET.
			if (networkInfo != null && networkInfo.isAvailable()) {
				switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					netWorkType = MOBILE_NET;
					break;
				case ConnectivityManager.TYPE_WIFI:
					netWorkType = WIFI_NET;
					break;
				default:
					netWorkType = UNKNOW_NET;
					break;
				}
			}
		}
		return netWorkType;
	}

	/**
	 * 无网络
	 */
	public static boolean noNet(Context context){
		return checkNetType(context) == NO_NET;
	}
	
}
