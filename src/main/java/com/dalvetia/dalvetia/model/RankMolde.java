/*
 * Holds level and order strings and an ArrayList of PromptModel; the list is kept by reference,
 * not copied, and reads null until setPrompt.
 */
package com.dalvetia.dalvetia.model;

import java.util.ArrayList;

/**
 * 设备的环境评级
 */
public class RankMolde {
	private String level;
	private String order;
	private ArrayList<PromptModel> prompt;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public ArrayList<PromptModel> getPrompt() {
		return prompt;
	}

	public void setPrompt(ArrayList<PromptModel> prompt) {
		this.prompt = prompt;
	}
}
