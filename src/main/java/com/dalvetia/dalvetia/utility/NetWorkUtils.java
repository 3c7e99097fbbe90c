/*
 * Reports whether the device's active network is a connected Wi-Fi link, using the platform
 * ConnectivityManager.
 */
package com.dalvetia.dalvetia.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
	
	/**
	 * wifi是否已连接
	 * 
	 * @param context
	 * @return
	 */
	public final static boolean isWifiConnected(Context context) {
		ConnectivityManager mng = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mng.getActiveNetworkInfo();

		// Each half checks info for null, so no active network gives false, and so does a
		// connected network that is not Wi-Fi.
		return (info != null && info.isConnected() ? true : false)
				&& (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
	}
	
}
