/*
 * Twelve string fields for one ranking row, each with a plain getter and setter. Numbers such as
 * ranking, score and star are kept as text, so ordering or arithmetic must parse them first.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;

/**
 * 环境排行的一行。cid、dtype、uid2 由排行详情读取：排行列表不带这几项，只有动态消息（DynamicRemindDetialsAdapter）设置它们。
 */
public class Ranking implements Serializable {
	/**
	 * Fixed by hand: without it Java derives the id from the class's shape, and a field added
	 * later would stop older serialized rows from loading.
	 */
	private static final long serialVersionUID = 1L;
	private String logo;
	private String nickname;
	private String ranking;
	private String score;
	/**
	 * self is a string too, not a boolean, so callers test it by its text.
	 */
	private String self;
	private String star;
	private String tcudesc;
	private String uid;
	private String tcuid;
	private String cid;
	private String dtype;
	private String uid2;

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

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getTcudesc() {
		return tcudesc;
	}

	public void setTcudesc(String tcudesc) {
		this.tcudesc = tcudesc;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTcuid() {
		return tcuid;
	}

	public void setTcuid(String tcuid) {
		this.tcuid = tcuid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getUid2() {
		return uid2;
	}

	public void setUid2(String uid2) {
		this.uid2 = uid2;
	}
}
