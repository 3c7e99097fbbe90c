/*
 * Carries a request's status and response text. It starts as STATUS_FAILED; setData stores the
 * text and marks success. setNoData and setError overwrite only the status and leave any stored
 * data in place.
 */
package com.dalvetia.dalvetia.common.http;

/**
 * HttpTask的请求结果。状态：0 成功，1 无数据，-1 失败，2 token过期或无权限。
 * 初始为失败，因为HttpTask在onFailure中先回调再调用setError。
 */
public class HttpResult {

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_NO_DATA = 1;
	public static final int STATUS_FAILED = -1;
	private int status;
	private String data;

	/**
	 * The task argument is not kept; only the initial status is set.
	 */
	public HttpResult(HttpTask ower) {
		status = STATUS_FAILED;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Accepts any int, unlike the other setters, which each apply one fixed constant.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
		status = STATUS_SUCCESS;
	}

	public void setNoData() {
		status = STATUS_NO_DATA;
	}

	public void setError() {
		status = STATUS_FAILED;
	}
}
