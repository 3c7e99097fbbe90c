/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android): the answer to an API call (a ModelResult, or null when no answer came). */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
    void onResult(Object object);
}
