/*
 * Static device and app queries, each read on demand from system services, PackageManager or Build
 * fields; no state is kept.
 */
package com.dalvetia.dalvetia.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtil {

	/** 应用的版本名，取不到时为"" */
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (Exception e) {
			// Any failure, such as the package not being found, yields "" instead of an exception.
			return "";
		}
	}

	/** 当前连接的WiFi名称（去掉引号），未连接WiFi时为"" */
	public static String getSSID(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// The platform reports "<unknown ssid>" when it has no network name to give.
		if (ssid == null || "<unknown ssid>".equals(ssid)) {
			return "";
		}
		// Connected network names come wrapped in double quotes. The length check keeps a lone
		// quote character from being cut to nothing.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** 设备唯一标识：由设备号、SIM卡序列号和ANDROID_ID生成的UUID */
	public static String getuniqueId(Context context) {
		String tmDevice = "", tmSerial = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Concatenating with "" turns a null id into the text "null" instead of failing.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
		} catch (Exception e) {
			// 无读取手机状态的权限时只用ANDROID_ID
		}
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The ANDROID_ID hash fills the high 64 bits. In the low half, the device id hash is
		// shifted into the upper 32 bits and the SIM serial hash is ORed in. A negative serial
		// hash sign-extends and sets all of those upper bits.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/** 手机型号 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** 手机系统 */
	public static String getPhoneOS() {
		return "Android " + Build.VERSION.RELEASE;
	}
}
