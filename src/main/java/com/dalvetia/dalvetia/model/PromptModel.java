/*
 * Wraps one string, detail, which reads null until set.
 */
package com.dalvetia.dalvetia.model;

/**
 * 评级的一条提示
 */
public class PromptModel {
	private String detail;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
