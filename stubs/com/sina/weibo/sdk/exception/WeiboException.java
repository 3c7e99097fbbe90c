/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): an error of Weibo; its message is Weibo's error JSON when there is one. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
