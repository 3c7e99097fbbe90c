/*
 * Pairs an account with its access token; TokenStore converts it to JSON and back through these
 * accessors, and both fields start null.
 */
package com.alibaba.alink.auth;

public class Token {
	private String account = null;
	private String accessToken = null;

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
