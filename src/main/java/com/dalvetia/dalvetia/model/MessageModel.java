/*
 * Carries one pushed message as a serializable bean: owner login name, load flag, row id, dates,
 * title, type, three int status flags, guid, thumbnail, subtitle and detail, with one getter and
 * setter per field and no checks.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;

/**
 * 消息推送列表对应的实体
 * 
 */

public class MessageModel implements Serializable {
	/**
	 * Fixed at 1, so serialized copies can be read back only while field changes stay within
	 * Java's default compatibility rules.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 此消息对应的注册用户的LoginName
	 */
	private String loginname;
	/**
	 * 此消息对应的所标记的载入实体行是否已载入
	 */
	private int loadfinish;
	/**
	 * 载入完成
	 */
	public static final int LOADFINISH_TRUE = 0;
	/**
	 * 未载入
	 */
	public static final int LOADFINISH_FALSE = 1;
	/**
	 * app表id
	 */
	private int id;
	/**
	 * 创建时间
	 */
	private String createdate;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 消息条目类型
	 */
	private String messagetype;
	/**
	 * 是否确认该消息
	 */
	private int confirmed;
	/**
	 * 是否已显示未读
	 */
	private int showed;
	/**
	 * 是否收藏
	 */
	private int collectioned;
	/**
	 * guid
	 */
	private String guid;
	/**
	 * 缩略图
	 */
	private String smallpic;
	/**
	 * 副标题
	 */
	private String subdetail;
	/**
	 * 详情
	 */
	private String detail;
	/**
	 * 入库时间
	 */
	private String dbdate;

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public int getLoadfinish() {
		return loadfinish;
	}

	/**
	 * 0 means loaded and 1 means not loaded, so a new instance whose field is still 0 reads as
	 * LOADFINISH_TRUE.
	 */
	public void setLoadfinish(int loadfinish) {
		this.loadfinish = loadfinish;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
	}

	/**
	 * confirmed, showed and collectioned are plain ints with no constants defined here, and this
	 * class does not limit their values.
	 */
	public int getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(int confirmed) {
		this.confirmed = confirmed;
	}

	public int getShowed() {
		return showed;
	}

	public void setShowed(int showed) {
		this.showed = showed;
	}

	public int getCollectioned() {
		return collectioned;
	}

	public void setCollectioned(int collectioned) {
		this.collectioned = collectioned;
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

	public String getSubdetail() {
		return subdetail;
	}

	public void setSubdetail(String subdetail) {
		this.subdetail = subdetail;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Both dates are kept as strings in whatever format the caller sets; nothing here parses them.
	 */
	public String getDbdate() {
		return dbdate;
	}

	public void setDbdate(String dbdate) {
		this.dbdate = dbdate;
	}

}
