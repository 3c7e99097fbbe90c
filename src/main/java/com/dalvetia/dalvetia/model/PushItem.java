/*
 * Groups a device id and title with a list of Sensor objects; setSensors keeps the given list
 * itself and getSensors returns it, so changes made through either are shared.
 */
package com.dalvetia.dalvetia.model;

import java.util.List;

/**
 * 推送设置的一组：设备与其传感器
 */
public class PushItem {
	private String device_id;
	private String title;
	private List<Sensor> sensors;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Sensor> getSensors() {
		return sensors;
	}

	public void setSensors(List<Sensor> sensors) {
		this.sensors = sensors;
	}
}
