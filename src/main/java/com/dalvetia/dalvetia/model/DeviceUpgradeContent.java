/*
 * Two string fields with plain accessors; content is stored as given, and no HTML in it is parsed
 * here.
 */
package com.dalvetia.dalvetia.model;

/**
 * 设备固件的新版本号与升级说明（HTML）
 */
public class DeviceUpgradeContent {
	private String version;
	private String content;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
