/*
 * Plain bean pairing a typeid with its title; both are strings and neither is checked.
 */
package com.dalvetia.dalvetia.model;

/**
 * 话题分类
 */
public class TopicClassify {
	private String typeid;
	private String title;

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
