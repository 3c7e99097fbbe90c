/*
 * Holds one article's title, subtitle, creation date, guid, thumbnail reference and two sum fields
 * as strings, with a plain getter and setter per field and no other logic.
 */
package com.dalvetia.dalvetia.model;

public class ArticleInfo {
	/**
	 * zsum and psum stay strings, and nothing here parses them, so any number format check falls
	 * to the callers.
	 */
	private String zsum;
	private String psum;
	private String createdate;
	private String title;
	private String subdetail;
	private String guid;
	private String smallpic;

	public String getZsum() {
		return zsum;
	}

	public void setZsum(String zsum) {
		this.zsum = zsum;
	}

	public String getPsum() {
		return psum;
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

	public String getSmallpic() {
		return smallpic;
	}

	public void setSmallpic(String smallpic) {
		this.smallpic = smallpic;
	}

}
