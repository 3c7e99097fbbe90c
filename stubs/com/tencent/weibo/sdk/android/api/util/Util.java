/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android): the app's registration and the SDK's stored values. */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

public class Util {
    private static final String PREFS = "tencent_weibo_sdk";

    /** The app's registration with Tencent weibo: placeholders, like the app's other keys (the stand-in takes any). */
    public static Properties getConfig() {
        Properties config = new Properties();
        config.setProperty("APP_KEY", "100000000");
        config.setProperty("APP_KEY_SEC", "YOUR_TENCENT_WEIBO_APP_SECRET");
        return config;
    }

    public static void saveSharePersistent(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** The stored value, or "" when there is none. */
    public static String getSharePersistent(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}
