/*
 * Plain bean for one topic's detail. The flags and the like count are strings too, so callers
 * compare z and g as text and parse zsum themselves.
 */
package com.dalvetia.dalvetia.model;

/**
 * 话题详情：detail 正文，z 是否已赞，g 是否已关注，zsum 赞数
 */
public class TopicDetail {
	private String detail;
	private String z;
	private String g;
	private String zsum;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getZ() {
		return z;
	}

	public void setZ(String z) {
		this.z = z;
	}

	public String getG() {
		return g;
	}

	public void setG(String g) {
		this.g = g;
	}

	public String getZsum() {
		return zsum;
	}

	public void setZsum(String zsum) {
		this.zsum = zsum;
	}
}
