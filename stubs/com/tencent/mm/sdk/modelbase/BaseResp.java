/* Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer to a request, handed to IWXAPIEventHandler.onResp. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
