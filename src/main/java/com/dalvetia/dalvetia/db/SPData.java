/*
 * Keeps login session data (tokens, user name, hashed password, uid, eid, utype and itype values,
 * login type, current device text, upgrade marker), per-user social-platform tokens and
 * push-message bookkeeping as key/value entries on the device. Methods come in get/set pairs that
 * meet only through a shared key string, with no cached field between them, so a getter sees a
 * value only when its setter used the same file and key. Missing entries fall back to "" for
 * strings, 0 for numbers, false for the unread flag and "0" for sensor counts. Passwords go
 * through SHA1Util before storage, and the two numbered password methods delegate to the plain
 * ones.
 */
package com.dalvetia.dalvetia.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dalvetia.dalvetia.common.util.SHA1Util;

/**
 * Static helpers over three private SharedPreferences files: "dalvetia" for account and device
 * settings, "push_message" for push state and per-sensor counts, and
 * "AddRemindMessageSensorCount". Each call reopens its file by name, and every setter commits
 * synchronously, so a read right after a set sees the new value.
 */
public class SPData {

	/**
	 * Default for the push file's last-update time, so a device that never stored one reads 0.
	 */
	private final static long DEFAULT_LONG = 0;
	private final static String DALVETIA_FILE = "dalvetia";
	private final static String NICK_NAME = "nick_name";
	private final static String TOKEN = "token";
	private final static String DSTOKEN = "dstoken";
	private final static String SENSORLISTVERSION = "sensorlistversion";
	private final static String USER_NAME = "user_name";
	private final static String PONE_ACOUNT = "phone_acount";
	private final static String USER_Password = "user_password";
	private final static String CUIIENT_DEVICE_ITEM = "currentDevice_item";
	private final static String IS_PHONE_LOGIN = "is_phone_login";
	private final static String UTYPE = "utype";
	private final static String UID = "uid";
	private final static String EID = "eid";
	private final static String ITTYPE = "itype";
	private final static String UPGRADE = "upgrade";

	/**
	 * Keys in the push file are separate from same-named keys in the "dalvetia" file, since each
	 * file is its own namespace.
	 */
	private final static String PUSH_MESSAGE_FILE = "push_message";
	private final static String PUSH_MESSAGE_LAST_TIME = "last_time";
	private final static String PUSH_MESSAGE_UNREAD_STATUS = "unread_status";

	public static long getLastUpdateTime(Context context) {
		long time = 0l;
		// A null context skips the read, so the caller gets 0, the same answer as for a time that
		// was never saved.
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					PUSH_MESSAGE_FILE, Context.MODE_PRIVATE);
			time = preferences.getLong(PUSH_MESSAGE_LAST_TIME, DEFAULT_LONG);
		}
		return time;
	}

	public static void setLastUpdateTime(Context context, long time) {
		// With a null context nothing is written, so a later getLastUpdateTime still returns the
		// previous value.
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					PUSH_MESSAGE_FILE, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putLong(PUSH_MESSAGE_LAST_TIME, time);
			editor.commit();
		}
	}

	/**
	 * Counts are strings keyed directly by the sensor id. For example,
	 * setRemindMessageSensorCount(ctx, "s7", "3") followed by this call with "s7" gives "3", and
	 * an unknown id gives "0". Ids share this file with "last_time" and "unread_status", so an id
	 * equal to one of those names addresses that entry instead.
	 */
	public static String getRemindMessageSensorCount(Context context,
			String sensorsid) {
		String count = "0";
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					PUSH_MESSAGE_FILE, Context.MODE_PRIVATE);
			count = preferences.getString(sensorsid, count);
		}
		return count;
	}

	public static void setRemindMessageSensorCount(Context context,
			String sensorId, String count) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					PUSH_MESSAGE_FILE, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(sensorId, count);
			editor.commit();
		}
	}

	/**
	 * Uses the same scheme as the remind counts but in its own file, so one sensor id holds
	 * independent values in each. For example, "s7" can be "1" here while it is "3" in the push
	 * file.
	 */
	public static String getAddRemindMessageSensorCount(Context context,
			String sensorsid) {
		String count = "0";
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"AddRemindMessageSensorCount", Context.MODE_PRIVATE);
			count = preferences.getString(sensorsid, count);
		}
		return count;
	}

	public static void setAddRemindMessageSensorCount(Context context,
			String sensorsid, String count) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"AddRemindMessageSensorCount", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(sensorsid, count);
			editor.commit();
		}
	}

	public static boolean getUnReadStatus(Context context) {
		boolean messageStatus = false;
		// A null context and a flag that was never set both read as false.
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					PUSH_MESSAGE_FILE, Context.MODE_PRIVATE);
			messageStatus = preferences.getBoolean(PUSH_MESSAGE_UNREAD_STATUS,
					false);
		}
		return messageStatus;
	}

	public static void setUnReadStatus(Context context, boolean messageStatus) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					PUSH_MESSAGE_FILE, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putBoolean(PUSH_MESSAGE_UNREAD_STATUS, messageStatus);
			editor.commit();
		}
	}

	/**
	 * Overwrites the single token entry. Passing null to putString is treated by Android as
	 * removing the key, so getToken then returns "".
	 */
	public static void setToken(Context context, String token) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,

					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(TOKEN, token);
			editor.commit();
		}
	}

	public static void setNickName(Context context, String nickName) {

		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,

					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(NICK_NAME, nickName);

			editor.commit();
		}
	}

	/**
	 * Getters of the "dalvetia" file have no null guard, so unlike the setters they require a
	 * non-null context.
	 */
	public static String getNickName(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,

				Context.MODE_PRIVATE);
		// Returns "" both when no nickname was ever set and after a null nickname was stored.
		return preferences.getString(NICK_NAME, "");
	}

	/**
	 * "WillSSID" is a literal key, not a constant, so getWillSSID must spell it identically to
	 * find the value.
	 */
	public static void setWillSSID(Context context, String WillSSID) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("WillSSID", WillSSID);
			editor.commit();
		}
	}

	public static String getWillSSID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);			return preferences.getString("WillSSID", "");

	}
	/**
	 * "source" is likewise a literal key, and it is shared with getSource only through matching
	 * spelling.
	 */
	public static void setSource(Context context, String source) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("source", source);
			editor.commit();
		}
	}

	public static String getSource(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);			return preferences.getString("source", "");

	}
	/**
	 * DSTOKEN and TOKEN are different keys, so setting one leaves the other unchanged.
	 */
	public static String getDSToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);

		return preferences.getString(DSTOKEN, "");
	}

	public static void setDSToken(Context context, String token) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(DSTOKEN, token);
			editor.commit();
		}
	}

	public static String getToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString(TOKEN, "");
	}

	/**
	 * The version is stored as an int. getSensorListVersion returns 0 until the first call, so a
	 * stored version of 0 cannot be told apart from none.
	 */
	public static void setSensorListVersion(Context context, int token) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,

					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putInt(SENSORLISTVERSION, token);
			editor.commit();
		}
	}

	public static int getSensorListVersion(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,

				Context.MODE_PRIVATE);
		return preferences.getInt(SENSORLISTVERSION, 0);
	}

	/**
	 * The name is stored exactly as given, with no trimming, and getUserName returns it the same
	 * way.
	 */
	public static void setUserName(Context context, String username) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(USER_NAME, username);
			editor.commit();
		}
	}

	public static String getUserName(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString(USER_NAME, "");
	}

	/**
	 * This writes the password's SHA1 (what the login sends) as "user_password_sha1", the same key
	 * setUserPassword222 writes and both password getters read, and drops the password that earlier
	 * versions kept as typed under "user_password2". The methods are interchangeable. Without a
	 * SHA1 saved, the getters give the SHA1 of that kept password.
	 */
	public static void setUserPassword(Context context, String userpassword) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// Both edits go through one editor, so the single commit writes the hash and drops
			// "user_password2" together. After that, the getter's fallback hash is no longer used.
			editor.putString("user_password_sha1", SHA1Util.encode(userpassword));
			editor.remove("user_password2");
			editor.commit();
		}
	}

	public static String getUserPassword(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		// The default argument is evaluated on every call, so "user_password2" is read and
		// SHA1Util.encode runs even when "user_password_sha1" exists. The fallback value is
		// trimmed before hashing, so " abc " is hashed as "abc". setUserPassword hashes its
		// argument without trimming.
		return preferences.getString("user_password_sha1", SHA1Util.encode(preferences.getString("user_password2", "").trim()));
	}
	public static void setUserPassword222(Context context, String userpassword) {
		// The call is delegated unchanged, so either setter leaves the same stored entries.
		setUserPassword(context, userpassword);
	}

	/**
	 * This reads the same entries as getUserPassword.
	 */
	public static String getUserPassword2222(Context context) {
		return getUserPassword(context);
	}

	public static void setCurrentDeviceitem(Context context, String deviceText) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// The device text is stored verbatim, and getCurrentDeviceitem returns "" until the
			// first call.
			editor.putString(CUIIENT_DEVICE_ITEM, deviceText);
			editor.commit();
		}
	}

	public static String getCurrentDeviceitem(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString(CUIIENT_DEVICE_ITEM, "");
	}

	public static void setSinaWeiboAccessToken(Context context,
			String username, String accessToken) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// The key is the prefix plus the user name, so each user keeps a separate token. For
			// example, username "u1" writes "sinaWeiboAccessToken_u1", and a null username gives
			// "sinaWeiboAccessToken_null" through string concatenation.
			editor.putString("sinaWeiboAccessToken_" + username, accessToken);
			editor.commit();
		}
	}

	public static String getSinaWeiboAccessToken(Context context,
			String username) {

		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString("sinaWeiboAccessToken_" + username, "");
	}

	public static void setSinaWeiboTokenExpires(Context context,
			String username, String Expires) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// The expiry is kept as the caller's string with no parsing. getSinaWeiboTokenExpires
			// returns it unchanged, or "" when it is absent.
			editor.putString("sinaWeiboTokenExpires_" + username, Expires);
			editor.commit();
		}
	}

	public static String getSinaWeiboTokenExpires(Context context,
			String username) {

		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString("sinaWeiboTokenExpires_" + username, "");
	}

	public static void setTencentWeiboAccessToken(Context context,
			String username, String accessToken) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// Uses the same per-user key scheme with its own prefix, so the token for a user never
			// overwrites the other platform's token for that user.
			editor.putString("tencentWeiboAccessToken_" + username, accessToken);
			editor.commit();
		}
	}

	public static String getTencentWeiboAccessToken(Context context,
			String username) {

		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString("tencentWeiboAccessToken_" + username, "");
	}

	public static void setTencentWeiboTokenExpires(Context context,
			String username, String Expires) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// Stored as an unparsed string per user, and read back by the matching getter under
			// the identical prefixed key.
			editor.putString("tencentWeiboTokenExpires_" + username, Expires);
			editor.commit();
		}
	}

	public static String getTencentWeiboTokenExpires(Context context,
			String username) {

		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString("tencentWeiboTokenExpires_" + username, "");
	}

	/**
	 * The key lands in the "dalvetia" file alongside fixed keys such as "token", "uid" and
	 * "user_password2". Passing one of those names overwrites that value.
	 */
	public static void setString(Context context, String key, String Value) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(key, Value);
			editor.commit();
		}
	}

	public static String getString(Context context, String key,
			String defaultValue) {
		// There is no null guard. defaultValue is returned only when the key is missing. A key
		// that holds a non-string, such as the int under "sensorlistversion", makes getString
		// throw ClassCastException.
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}

	public static void setLoginType(Context context, String loginType) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// The free-form login type string is stored under the "is_phone_login" key, and
			// getLoginTypeState reads that same key.
			editor.putString(IS_PHONE_LOGIN, loginType);
			editor.commit();
		}
	}

	public static String getLoginTypeState(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString(IS_PHONE_LOGIN, "");
	}

	public static void setItype(Context context, String itype) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// The ITTYPE constant maps to the key "itype", so the getter and setter agree only
			// through this constant.
			editor.putString(ITTYPE, itype);
			editor.commit();
		}
	}

	public static String getItype(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString(ITTYPE, "");
	}

	public static void setUtype(Context context, String utype) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// The value is stored as a string under "utype", and getUtype returns "" until it is
			// set.
			editor.putString(UTYPE, utype);
			editor.commit();
		}
	}

	public static String getUtype(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString(UTYPE, "");
	}

	public static void setUid(Context context, String uid) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// The uid is kept as a string, not a number, so callers compare and parse it
			// themselves.
			editor.putString(UID, uid);
			editor.commit();
		}
	}

	public static String getUid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString(UID, "");
	}

	public static void setEid(Context context, String eid) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// The eid is kept as a string under "eid", and getEid returns "" when it was never set
			// or was set to null.
			editor.putString(EID, eid);
			editor.commit();
		}
	}

	public static String getEid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString(EID, "");
	}

	public static void setUpgrade(Context context, String upgrade) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					DALVETIA_FILE,
					Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// The upgrade marker is an arbitrary string, and getUpgrade returns "" until a value
			// has been stored.
			editor.putString(UPGRADE, upgrade);
			editor.commit();
		}
	}

	public static String getUpgrade(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				DALVETIA_FILE,
				Context.MODE_PRIVATE);
		return preferences.getString(UPGRADE, "");
	}
}
