/*
 * Holds three strings, s, v and v2, each stored as given through its setter and null until set.
 */
package com.dalvetia.dalvetia.model;

/**
 * 排行详情中的一个传感器值：s 传感器，v 值，v2 第二值
 */
public class SensorValue {
	private String s;
	private String v;
	private String v2;

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public void setV2(String v2) {
		this.v2 = v2;
	}
}
