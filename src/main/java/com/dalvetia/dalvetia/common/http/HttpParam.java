/*
 * Holds one request's URL, a method flag and an optional JSON body. url and isPost are fixed at
 * construction, while the body stays null until setJsonParams is called.
 */
package com.dalvetia.dalvetia.common.http;

/**
 * 一次请求的参数：地址、是否POST，以及POST时作为请求体发送的JSON串
 */
public class HttpParam {
	private String url;
	private boolean isPost;
	private String jsonParams;

	public HttpParam(String url, boolean isPost) {
		this.url = url;
		this.isPost = isPost;
	}

	public String getUrl() {
		return url;
	}

	public boolean isPost() {
		return isPost;
	}

	public String getJsonParams() {
		return jsonParams;
	}

	public void setJsonParams(String jsonParams) {
		this.jsonParams = jsonParams;
	}
}
