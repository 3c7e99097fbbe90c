package com.android.cache.utility;

import android.content.Context;

import com.dalvetia.dalvetia.common.util.NetUtil;

/**
 * Network checks of the cache, answered by the app's NetUtil.
 */
public class NetworkHelpers {

    public static boolean isNetworkAvailable(Context context) {
        return !NetUtil.noNet(context);
    }

    /**
     * A Wi-Fi network counts only when wifi is true, a mobile one only when mobile is true; any
     * other connected network counts.
     */
    public static boolean isNetworkAvailable(Context context, boolean wifi, boolean mobile) {
        switch (NetUtil.checkNetType(context)) {
            case NetUtil.NO_NET:
                return false;
            case NetUtil.WIFI_NET:
                return wifi;
            case NetUtil.MOBILE_NET:
                return mobile;
            default:
                return true;
        }
    }
}
