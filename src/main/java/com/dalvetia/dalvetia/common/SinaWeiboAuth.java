/*
 * Routes Weibo authorization to SinaAuthActivity instead of the SDK's own flow: both authorize
 * overloads save the listener and start that activity from the stored context, and the int type
 * argument is ignored.
 */
package com.dalvetia.dalvetia.common;

import android.content.Context;
import android.content.Intent;

import com.dalvetia.dalvetia.ui.setting.activity.SinaAuthActivity;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SinaWeiboAuth extends WeiboAuth {

	Context context = null;
	public static WeiboAuthListener listener;
	public SinaWeiboAuth(Context context, String appKey, String redirectUrl,
			String scope) {
		super(context, appKey, redirectUrl, scope);
		this.context = context;
	}
	@Override
	public void authorize(WeiboAuthListener listenerInfo, int type) {
		anthorize(listenerInfo);
	}
	@Override
	public void anthorize(WeiboAuthListener listenerInfo) {
		// The field is public static, so it outlives this object; each call overwrites the
		// previous listener.
		listener = listenerInfo;
		Intent intent = new Intent(context, SinaAuthActivity.class);
		context.startActivity(intent);
	}
}
