/*
 * Plain sensor record with an int id, a title and an int forbidden flag, each behind a getter and
 * setter.
 */
package com.dalvetia.dalvetia.model;

public class Sensor {

	/**
	 * 传感器ID
	 */
	private int sensor_id;

	/**
	 * 传感器标题
	 */
	private String title;
	
	/**
	 *是否禁用 0/false  1/true
	 */
	private int isforbidden;

	public int getSensor_id() {
		return sensor_id;
	}

	public void setSensor_id(int sensor_id) {
		this.sensor_id = sensor_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the raw int; 0 and 1 are the documented values, but nothing enforces them.
	 */
	public int getIsforbidden() {
		return isforbidden;
	}

	public void setIsforbidden(int isforbidden) {
		this.isforbidden = isforbidden;
	}

}
