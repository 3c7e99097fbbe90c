/*
 * Six string fields for one comment, each with a plain getter and setter and no checks; cid,
 * userid and the nicknames are kept as given, and each reads null until set.
 */
package com.dalvetia.dalvetia.model;

/**
 * 排行详情的一条评论，nickname2 为被回复者
 */
public class CommentsModel {
	private String cid;
	private String content;
	private String nickname;
	private String logo;
	private String userid;
	private String nickname2;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickname2() {
		return nickname2;
	}

	public void setNickname2(String nickname2) {
		this.nickname2 = nickname2;
	}
}
