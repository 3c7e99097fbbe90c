/*
 * Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android): single sign-on through the Tencent Weibo app.
 * No such app is on the device, so auth answers onWeiBoNotInstalled, and the app turns to the web sign-in
 * (component.Authorize).
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
    private static OnAuthListener listener;

    public static void register(Context context, long appId, String appSecret, OnAuthListener onAuthListener) {
        listener = onAuthListener;
    }

    public static void unregister(Context context) {
        listener = null;
    }

    public static boolean auth(Context context, String extra) {
        OnAuthListener l = listener;
        if (l == null) return false;
        l.onWeiBoNotInstalled();
        return false;
    }
}
