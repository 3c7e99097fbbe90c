/*
 * Adds a getter and setter for each of six fields inherited from EnvironStatus: pic, status,
 * order, prompt, level and prompt2. Each pair only reads or writes that field as a string, with no
 * checks.
 */
package com.dalvetia.dalvetia.model;

import com.dalvetia.api.EnvironStatus;

/**
 * 设备的室内环境状态（Devices/{id}/EnvironStatus），即 EnvironStatus，加上本地表所用的存取方法。
 */
public class DeviceEnviromentInfo extends EnvironStatus {

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPrompt2() {
		return prompt2;
	}

	public void setPrompt2(String prompt2) {
		this.prompt2 = prompt2;
	}
}
