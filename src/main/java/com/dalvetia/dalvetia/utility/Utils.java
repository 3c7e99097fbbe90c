/*
 * Helpers for density-based unit conversion, for a default device id stored per sign-in token in
 * SPData, and for decoding an image resource into a Drawable.
 */
package com.dalvetia.dalvetia.utility;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import com.dalvetia.dalvetia.db.SPData;

public class Utils {

	/** dp转px，四舍五入 */
	public static int convertDipOrPx(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest whole number. For
		// example, 9dp at density 1.5 gives 13.5 + 0.5 = 14.0, which becomes 14.
		return (int) (dip * scale + 0.5f);
	}

	/** sp转px，四舍五入 */
	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/** 当前账号的默认设备（首页显示的设备），按token存放；退出登录时清除 */
	public static void saveDefDeviceId(Context context, String deviceId) {
		// The key is the current token followed by a fixed suffix, so each signed-in token keeps
		// its own default device.
		SPData.setString(context, SPData.getToken(context) + "presentDecice", deviceId);
	}

	public static String getDefDeviceId(Context context) {
		// Gives an empty string when nothing was saved under the current token's key.
		return SPData.getString(context, SPData.getToken(context) + "presentDecice", "");
	}

	/** 把图片资源解码为Drawable（大图只解码一次，不走资源缓存） */
	public static Drawable getImageDrawable(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is));
		} finally {
			try {
				// Closing in finally frees the stream even when decoding throws. An error from
				// close itself is ignored.
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
