/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android): a token the Tencent Weibo app hands back on sign-on. */
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
    public String accessToken;
    public long expiresIn;
    public String openID;
}
