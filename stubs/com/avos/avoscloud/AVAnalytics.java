/*
 * Stand-in for the AVOS Cloud (LeanCloud) SDK's analytics: page and event statistics and crash reports. Analytics
 * are not rebuilt: every call records nothing, as nothing in the app reads them back.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {

    public static void enableCrashReport(Context context, boolean enable) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onFragmentStart(String pageName) {
    }

    public static void onFragmentEnd(String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
