/*
 * Adds four poster and category strings to TopicInfo and overrides addPsum.
 */
package com.dalvetia.dalvetia.model;

import com.dalvetia.dalvetia.ui.topic.activity.TopicDetailActivity;

/**
 * 话题列表的一项：TopicInfo 加上发布者（nickname、sex、logo）与分类名 type。
 * 它的详情页是 TopicDetailActivity，所以评论数加上那里的 ppCount。
 */
public class Experience extends TopicInfo {
	private String nickname;
	private String sex;
	private String logo;
	private String type;

	@Override
	public void addPsum() {
		// Parses psum as a decimal int, so a null or non-numeric psum throws
		// NumberFormatException. psum "5" with ppCount 3 becomes "8", and each call adds again.
		int j = Integer.parseInt(getPsum());
		setPsum(String.valueOf(TopicDetailActivity.ppCount + j));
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
