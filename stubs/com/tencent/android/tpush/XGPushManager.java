/*
 * Stand-in for the XG (Tencent) push SDK's manager. Push is not rebuilt: registerPush answers at once as a push
 * service would, with a successful register result broadcast to the app's own receiver (XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {

    public static void registerPush(Context context, String account) {
        Intent result = new Intent(XGPushBaseReceiver.ACTION_REGISTER_RESULT);
        result.setPackage(context.getPackageName());
        result.putExtra("errorCode", 0);
        context.sendBroadcast(result);
    }
}
