/*
 * Serializable bean for one user a device is shared with, holding nickname, logo and tcuid as
 * strings; Users keeps a list of these.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;

/**
 * 设备分享给的一个用户
 */
public class Shares implements Serializable {
	/**
	 * Explicit serialization version id.
	 */
	private static final long serialVersionUID = 1L;
	private String nickname;
	private String logo;
	private String tcuid;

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

	public String getTcuid() {
		return tcuid;
	}

	public void setTcuid(String tcuid) {
		this.tcuid = tcuid;
	}
}
