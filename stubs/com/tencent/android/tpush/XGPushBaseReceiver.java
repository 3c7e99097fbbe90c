/*
 * Stand-in for the XG (Tencent) push SDK's receiver base. Push is not rebuilt: the push intents are plain broadcasts
 * with the actions below (the app's receiver is declared for them in the manifest), and onReceive hands each to its
 * method. The result extras: "errorCode" (int, 0 = success) and "tagName".
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Routes each broadcast to one abstract callback by its action, reading "errorCode" (0 when
 * absent) and "tagName" from the extras. A missing action becomes the string "null" and, like any
 * unlisted action, reaches no callback. The result, message and notification objects are built
 * empty, so none carries data from the intent.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTER_RESULT = "com.tencent.android.tpush.action.REGISTER_RESULT";
    public static final String ACTION_UNREGISTER_RESULT = "com.tencent.android.tpush.action.UNREGISTER_RESULT";
    public static final String ACTION_SET_TAG_RESULT = "com.tencent.android.tpush.action.SET_TAG_RESULT";
    public static final String ACTION_DELETE_TAG_RESULT = "com.tencent.android.tpush.action.DELETE_TAG_RESULT";
    public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.TEXT_MESSAGE";
    public static final String ACTION_NOTIFICATION_SHOWED = "com.tencent.android.tpush.action.NOTIFICATION_SHOWED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.tencent.android.tpush.action.NOTIFICATION_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        int errorCode = intent.getIntExtra("errorCode", 0);
        String tagName = intent.getStringExtra("tagName");
        String action = String.valueOf(intent.getAction());
        if (action.equals(ACTION_REGISTER_RESULT)) {
            onRegisterResult(context, errorCode, new XGPushRegisterResult());
        } else if (action.equals(ACTION_UNREGISTER_RESULT)) {
            onUnregisterResult(context, errorCode);
        } else if (action.equals(ACTION_SET_TAG_RESULT)) {
            onSetTagResult(context, errorCode, tagName);
        } else if (action.equals(ACTION_DELETE_TAG_RESULT)) {
            onDeleteTagResult(context, errorCode, tagName);
        } else if (action.equals(ACTION_TEXT_MESSAGE)) {
            onTextMessage(context, new XGPushTextMessage());
        } else if (action.equals(ACTION_NOTIFICATION_SHOWED)) {
            onNotifactionShowedResult(context, new XGPushShowedResult());
        } else if (action.equals(ACTION_NOTIFICATION_CLICKED)) {
            onNotifactionClickedResult(context, new XGPushClickedResult());
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
