/*
 * Serializable bean for one color band of a sensor. Bounds, level and color all stay strings, so
 * callers parse and compare them. Nothing here checks that low is below high.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;

/**
 * 传感器的一个颜色等级区间 [low, high)
 */
public class SensorsColorsModel implements Serializable {
	/**
	 * Fixed version id for Java serialization, so saved copies stay readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String sensor_id;
	private String high;
	private String low;
	private String color;
	private String level;
	private String leveltitle;

	public String getSensor_id() {
		return sensor_id;
	}

	public void setSensor_id(String sensor_id) {
		this.sensor_id = sensor_id;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLeveltitle() {
		return leveltitle;
	}

	public void setLeveltitle(String leveltitle) {
		this.leveltitle = leveltitle;
	}
}
