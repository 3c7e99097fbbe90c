/*
 * Carries eight string fields of an account binding record, each with a plain getter and setter;
 * no method checks or converts a value, and every field reads null until set.
 */
package com.dalvetia.dalvetia.model;

/**
 * 账户（手机、邮箱）绑定状态
 */
public class AccountBinDing {
	private String utype;
	private String uid;
	private String mobile;
	private String mobilecode;
	/**
	 * state is a string, not a number or flag, so callers compare it as text.
	 */
	private String state;
	private String title;
	private String content;
	private String eid;

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobilecode() {
		return mobilecode;
	}

	public void setMobilecode(String mobilecode) {
		this.mobilecode = mobilecode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}
}
