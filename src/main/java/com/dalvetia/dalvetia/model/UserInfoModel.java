/*
 * Serializable bean for the logged-in user's profile. Every field, sex and birthday included, is a
 * String, and the class only stores and returns values, with no parsing or validation.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;

/**
 * 登录用户的资料（user/info），token 为本地所加
 */
public class UserInfoModel implements Serializable {
	/**
	 * Explicit version id, so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Null until set through setToken; nothing else in this class fills it.
	 */
	private String token;
	private String loginname;
	private String logo;
	private String sex;
	/**
	 * Kept as the text given; no date format is assumed.
	 */
	private String birthday;
	private String nickname;
	private String notmessage;
	private String username;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNotmessage() {
		return notmessage;
	}

	public void setNotmessage(String notmessage) {
		this.notmessage = notmessage;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
