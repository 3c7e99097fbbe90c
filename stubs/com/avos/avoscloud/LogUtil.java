/* Stand-in for the AVOS Cloud (LeanCloud) SDK's log helper: LogUtil.log.e(tag, text) writes to the platform log. */
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {

    public static class log {
        public static void e(String tag, String text) {
            Log.e(tag, text);
        }
    }
}
