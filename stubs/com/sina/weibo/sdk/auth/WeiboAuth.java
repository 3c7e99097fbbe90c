/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): web authorization of an app key. The app's
 * common.SinaWeiboAuth overrides authorize and anthorize (spelled so) to show its own authorization page; left as
 * they are, they answer as Weibo would after the user agrees: a token and its lifetime in seconds.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class WeiboAuth {
    protected final AuthInfo authInfo;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        authInfo = new AuthInfo(appKey, redirectUrl, scope);
    }

    public void authorize(WeiboAuthListener listener, int type) {
        anthorize(listener);
    }

    public void anthorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        listener.onComplete(values);
    }

    /** The app key, redirect URL and scope an authorization is asked for. */
    public static class AuthInfo {
        public final String appKey;
        public final String redirectUrl;
        public final String scope;

        public AuthInfo(String appKey, String redirectUrl, String scope) {
            this.appKey = appKey;
            this.redirectUrl = redirectUrl;
            this.scope = scope;
        }
    }
}
