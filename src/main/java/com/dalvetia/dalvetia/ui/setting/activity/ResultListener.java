/*
 * Base for HTTP callbacks that only act on a finished request. A failed request shows the
 * network-error toast on the given context, and the no-data, no-network and token callbacks do
 * nothing, so subclasses supply only onLoadFinish.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.content.Context;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ToastUtil;

/** 只处理返回结果的回调，请求失败时提示网络异常 */
abstract class ResultListener implements HttpListener {
	private final Context context;

	ResultListener(Context context) {
		this.context = context;
	}

	@Override
	public void onLoadFailed(HttpTask task, HttpResult result) {
		ToastUtil.toast(context, R.string.nettime_error);
	}

	@Override
	public void noData(HttpTask task, HttpResult result) {
	}

	@Override
	public void noNet(HttpTask task) {
	}

	@Override
	public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
	}
}
