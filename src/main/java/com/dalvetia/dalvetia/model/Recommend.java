/*
 * Holds one recommended item as strings: date, title, subtitle, message type, guid, thumbnail, the
 * zsum and psum fields and a url, each with a plain getter and setter.
 */
package com.dalvetia.dalvetia.model;

/**
 * It has the same fields as ArticleInfo plus messagetype and url; neither class parses any of
 * them.
 */
public class Recommend {
	private String createdate;
	private String title;
	private String subdetail;
	private String messagetype;
	private String guid;
	private String smallpic;
	private String zsum;
	private String psum;
	/**
	 * url is stored exactly as given, and nothing here checks that it is a valid link.
	 */
	private String url;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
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
	public String getMessagetype() {
		return messagetype;
	}
	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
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
}
