/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android): the outcome of an API call, read from Tencent weibo's answer. */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
    private final boolean success;
    private final boolean expires;
    private final String answer;

    public ModelResult(boolean success, boolean expires, String answer) {
        this.success = success;
        this.expires = expires;
        this.answer = answer;
    }

    public boolean isSuccess() {
        return success;
    }

    /** True when the authorization has run out (or was refused) and the user must authorize again. */
    public boolean isExpires() {
        return expires;
    }

    @Override
    public String toString() {
        return answer;
    }
}
