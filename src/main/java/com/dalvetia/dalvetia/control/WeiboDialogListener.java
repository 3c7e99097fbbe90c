/*
 * Callback contract for a Weibo dialog: completion with a Bundle, a WeiboException, or
 * cancellation.
 */
package com.dalvetia.dalvetia.control;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboDialogListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
