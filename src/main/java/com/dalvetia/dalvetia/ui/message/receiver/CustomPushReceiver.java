/*
 * Reacts to push-library callbacks. A tap on a shown notification opens MainActivity with fixed
 * extras that name a reminder screen as the target. Each displayed notification raises an unread
 * count, kept as a string in SPData, and broadcasts the new value. The registration, tag,
 * unregister and pass-through message callbacks do nothing.
 */
package com.dalvetia.dalvetia.ui.message.receiver;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽广播接收者
 */
public class CustomPushReceiver extends XGPushBaseReceiver {

    public static final String LogTag = "TPushReceiver";

    private void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    // 通知被点击的回调
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        // The receiver's Context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // one; FLAG_ACTIVITY_CLEAR_TOP reuses a running MainActivity and drops any activities
        // above it.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These three extras are the same for every clicked notification, whatever message was
        // tapped.
        intent.putExtra("isFromXGPushTextMessage", true);
        intent.putExtra("goal", "RemindActivity");
        intent.putExtra("intentId", "1");
        context.startActivity(intent);
    }

    // 通知显示的回调(动作：增加未读信息的条数)
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }
        try {
            // The count is stored as a string that defaults to "0". A stored "4" is parsed, "5" is
            // written back and 5 is sent in both broadcasts. A stored value that is not an integer
            // throws NumberFormatException, which is caught below, and then nothing is written or
            // broadcast.
            int unread_msg_int = Integer.parseInt(SPData.getString(context,
                    "unread_msg_count", "0"));
            SPData.setString(context, "unread_msg_count",
                    String.valueOf(unread_msg_int + 1));
            // The same new count goes out under two action names, so listeners registered for
            // either action receive it.
            Intent intent = new Intent("action.unread_msg_num_changed");
            intent.putExtra("unread_msg_num", unread_msg_int + 1);
            context.sendBroadcast(intent);

            Intent intent2 = new Intent(
                    "action.unread_msg_num_changed.MainMenuFragment");
            intent2.putExtra("unread_msg_num", unread_msg_int + 1);
            context.sendBroadcast(intent2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {

    }

    // 消息透传的回调
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {

    }

}
