/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): single sign-on through the Weibo app; the app only declares fields of it. */
package com.sina.weibo.sdk.auth.sso;

public class SsoHandler {
}
