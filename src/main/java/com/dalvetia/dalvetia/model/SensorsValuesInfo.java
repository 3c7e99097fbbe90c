/*
 * Carries one reading of a sensor (its id, value and timestamp) as the strings received, with no
 * parsing or checking.
 */
package com.dalvetia.dalvetia.model;

/**
 * 传感器的一次实时值
 */
public class SensorsValuesInfo {
	private String sensor_id;
	private String value;
	/**
	 * No time format is fixed here.
	 */
	private String timestamp;

	public String getSensor_id() {
		return sensor_id;
	}

	public void setSensor_id(String sensor_id) {
		this.sensor_id = sensor_id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
