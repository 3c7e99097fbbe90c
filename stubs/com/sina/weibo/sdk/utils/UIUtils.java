/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): its toast helper. */
package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class UIUtils {
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
