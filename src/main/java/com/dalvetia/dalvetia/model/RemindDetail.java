/*
 * Fifteen string fields for a reminder's detail, each with a plain getter and setter and no
 * checks, so every field reads null until set. Its cid, dtype and tcuid fields match Ranking's by
 * name and type, and nickname2 matches the field in CommentsModel.
 */
package com.dalvetia.dalvetia.model;

/**
 * 提醒消息详情
 */
public class RemindDetail {
	private String title;
	private String subdetail;
	/**
	 * createdate stays in the form given; no date is parsed here.
	 */
	private String createdate;
	private String pic;
	/**
	 * url is stored as given; nothing here checks or parses it.
	 */
	private String url;
	private String search;
	private String nickname;
	private String logo;
	private String nickname2;
	private String dtype;
	/**
	 * userid and userid2 are separate strings; no method here ties one to the other or to nickname
	 * and nickname2.
	 */
	private String userid;
	private String tcuid;
	private String kci;
	private String cid;
	private String userid2;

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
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

	public String getNickname2() {
		return nickname2;
	}

	public void setNickname2(String nickname2) {
		this.nickname2 = nickname2;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTcuid() {
		return tcuid;
	}

	public void setTcuid(String tcuid) {
		this.tcuid = tcuid;
	}

	public String getKci() {
		return kci;
	}

	public void setKci(String kci) {
		this.kci = kci;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUserid2() {
		return userid2;
	}

	public void setUserid2(String userid2) {
		this.userid2 = userid2;
	}
}
