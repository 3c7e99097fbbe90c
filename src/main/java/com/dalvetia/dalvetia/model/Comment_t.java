/*
 * Five string fields for one comment, each with a plain getter and setter; createdate and sex stay
 * in the form given, and every field reads null until set.
 */
package com.dalvetia.dalvetia.model;

/**
 * 话题的一条评论
 */
public class Comment_t {
	private String content;
	private String createdate;
	private String logo;
	private String nickname;
	private String sex;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
