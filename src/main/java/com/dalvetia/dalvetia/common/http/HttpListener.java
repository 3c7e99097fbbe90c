/*
 * Callbacks HttpTask uses to report a request's outcome: success, server error, empty body, no
 * network, or an expired token or forbidden access.
 */
package com.dalvetia.dalvetia.common.http;

public interface HttpListener {
	public void onLoadFinish(HttpTask task, HttpResult result);

	public void onLoadFailed(HttpTask task, HttpResult result);

	public void noData(HttpTask task, HttpResult result);

	public void noNet(HttpTask task);
	/**
	 * 当token过期或无权限时执行登出操作
	 * 
	 * @param task
	 * @param result
	 */
	public void onTokenExpireOrForbidden(HttpTask task, HttpResult result);
}
