/*
 * Reports and clears the current user's Sina Weibo binding. hasBinding reads the token saved in
 * SPData under the current user name. unbinding changes no stored data itself; it only calls the
 * listener when one is given.
 */
package com.dalvetia.dalvetia.bll;

import android.content.Context;

import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.db.SPData;

/**
 * 当前用户的新浪微博绑定：AccountBindingActivity 授权后把 access token 存在 SPData 中（按用户名）。
 */
public class SinaWeiboManager {
	private Context context;

	public interface UnbindingSinaweiboListener {
		void onUnbinding();
	}

	public SinaWeiboManager(Context context) {
		this.context = context;
	}

	/** 当前用户存有新浪微博的 access token 即为已绑定 */
	public boolean hasBinding() {
		return !StringUtil.isEmpty(SPData.getSinaWeiboAccessToken(context, SPData.getUserName(context)));
	}

	/** 解除绑定：由监听者清除所存的 token 并更新界面 */
	public void unbinding(UnbindingSinaweiboListener listener) {
		if (listener != null) {
			listener.onUnbinding();
		}
	}
}
