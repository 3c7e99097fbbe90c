/*
 * Reports and clears the current user's Tencent Weibo binding. hasBinding reads the Tencent SDK's
 * shared persistence under a key built from the current user name. unbinding changes nothing
 * itself; it only calls the listener when one is given.
 */
package com.dalvetia.dalvetia.bll;

import android.content.Context;

import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.tencent.weibo.sdk.android.api.util.Util;

/**
 * 当前用户的腾讯微博绑定：授权后 access token 存为腾讯微博 SDK 的 "ACCESS_TOKEN_" + 用户名。
 */
public class TencentWeiboManager {
	private Context context;

	public interface UnbindingTencentweiboListener {
		void onUnbinding();
	}

	public TencentWeiboManager(Context context) {
		this.context = context;
	}

	/** 当前用户存有腾讯微博的 access token 即为已绑定 */
	public boolean hasBinding() {
		return !StringUtil.isEmpty(Util.getSharePersistent(context, "ACCESS_TOKEN_" + SPData.getUserName(context)));
	}

	/** 解除绑定：由监听者清除所存的 token 并更新界面 */
	public void unbinding(UnbindingTencentweiboListener listener) {
		if (listener != null) {
			listener.onUnbinding();
		}
	}
}
