/*
 * Same callbacks as HttpListener, but for HttpTaskPM; HttpTaskPM never calls
 * onTokenExpireOrForbidden because its result dispatch has no case for status 2.
 */
package com.dalvetia.dalvetia.common.http;

public interface HttpListenerPM {
	public void onLoadFinish(HttpTaskPM task, HttpResultPM result);

	public void onLoadFailed(HttpTaskPM task, HttpResultPM result);

	public void noData(HttpTaskPM task, HttpResultPM result);

	public void noNet(HttpTaskPM task);
	/**
	 * 当token过期或无权限时执行登出操作
	 * 
	 * @param task
	 * @param result
	 */
	public void onTokenExpireOrForbidden(HttpTaskPM task, HttpResultPM result);
}
