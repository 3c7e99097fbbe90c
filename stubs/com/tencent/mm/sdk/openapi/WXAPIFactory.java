/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk). The IWXAPI it makes plays the WeChat app's part: a sign-in
 * request (SendAuth.Req) is answered with a one-time code and the request's state, a share (SendMessageToWX.Req)
 * with success; WeChat hands the answer back by starting the app's <package>.wxapi.WXEntryActivity, whose
 * handleIntent passes it to the handler. WeChat runs in its own process, so the answer reaches only an exported
 * WXEntryActivity; to any other it is lost, as on a phone.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChatStandIn(context);
    }

    private static class WeChatStandIn implements IWXAPI {
        private final Context context;

        WeChatStandIn(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent().setClassName(context.getPackageName(),
                    context.getPackageName() + ".wxapi.WXEntryActivity");
            if (req instanceof SendAuth.Req) {
                answer.putExtra("wx_answer", "auth");
                answer.putExtra("wx_code", UUID.randomUUID().toString().replace("-", ""));
                answer.putExtra("wx_state", ((SendAuth.Req) req).state);
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                if (share.message == null || share.message.mediaObject == null) return false;
                answer.putExtra("wx_answer", "share");
            } else {
                return true; // JumpToBizTempSession: WeChat opens the chat, the app hears nothing back
            }
            answer.putExtra("wx_transaction", req.transaction);
            if (!(context instanceof Activity)) answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (context.getPackageManager().getActivityInfo(answer.getComponent(), 0).exported) context.startActivity(answer);
            } catch (PackageManager.NameNotFoundException lost) {
                // no WXEntryActivity: WeChat has nowhere to answer
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String kind = intent == null ? null : intent.getStringExtra("wx_answer");
            BaseResp resp;
            if ("auth".equals(kind)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("wx_code");
                auth.state = intent.getStringExtra("wx_state");
                resp = auth;
            } else if ("share".equals(kind)) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transaction = intent.getStringExtra("wx_transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
