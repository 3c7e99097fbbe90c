/* Stand-in for the WeChat SDK (com.tencent.mm.sdk): opens a chat with an official account in WeChat (no answer to the app). */
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class JumpToBizTempSession {
    private JumpToBizTempSession() {
    }

    public static class Req extends BaseReq {
        public String toUserName;
        public String sessionFrom;
    }
}
