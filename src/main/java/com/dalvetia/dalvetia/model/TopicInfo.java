/*
 * Holds one topic's strings and can change the zsum and psum counts in place by parsing them as
 * ints and writing them back as strings.
 */
package com.dalvetia.dalvetia.model;

import com.dalvetia.dalvetia.ui.topic.activity.UserTopicDetailActivity;

public class TopicInfo {
	private String zsum;
	private String psum;
	private String createdate;
	private String title;
	private String subdetail;
	private String guid;

	public String getZsum() {
		return zsum;
	}

	public void setZsum(String zsum) {
		this.zsum = zsum;
	}

	/**
	 * Integer.parseInt throws NumberFormatException if zsum is null or not a whole number; "7"
	 * becomes "8".
	 */
	public void addZsum() {
		int i = Integer.parseInt(zsum);
		zsum = String.valueOf(i + 1);
	}

	public void subZsum() {
		int l = Integer.parseInt(zsum);
		zsum = String.valueOf(l - 1);
	}

	public String getPsum() {
		return psum;
	}

	/**
	 * Adds the current static UserTopicDetailActivity.ppCount rather than one, so psum "3" with
	 * ppCount 2 becomes "5".
	 */
	public void addPsum() {
		int j = Integer.parseInt(psum);
		psum = String.valueOf(UserTopicDetailActivity.ppCount + j);
	}

	public void setPsum(String psum) {
		this.psum = psum;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubdetail() {
		return subdetail;
	}

	public void setSubdetail(String subdetail) {
		this.subdetail = subdetail;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

}
