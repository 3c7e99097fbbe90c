/*
 * Eight string fields for one reminder message, each with a plain getter and setter and no checks
 * or defaults.
 */
package com.dalvetia.dalvetia.model;

/**
 * 传感器提醒消息
 */
public class Remind {
	private String sensorid;
	private String pic;
	/**
	 * count is a string, so any arithmetic on it needs parsing first.
	 */
	private String count;
	private String title;
	private String subdetail;
	/**
	 * createdate is kept in the form given; no date is parsed here.
	 */
	private String createdate;
	private String messagetype;
	private String token;

	public String getSensorid() {
		return sensorid;
	}

	public void setSensorid(String sensorid) {
		this.sensorid = sensorid;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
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

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
