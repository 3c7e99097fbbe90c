/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android): the answer to a single sign-on through the Tencent Weibo app. */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
    void onWeiBoNotInstalled();

    void onWeiboVersionMisMatch();

    void onAuthFail(int result, String err);

    void onAuthPassed(String name, WeiboToken token);
}
