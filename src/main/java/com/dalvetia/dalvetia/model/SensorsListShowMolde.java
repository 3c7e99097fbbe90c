/*
 * Serializable view model for one row of the sensor display: title, value, unit, value
 * description, maximum, color, sensor id, timestamp, online flag and level, with getters, setters
 * and a toString listing all ten fields. It extends the empty BaseModle.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;

/**
 * 传感器列表展示所对应的实体
 */
public class SensorsListShowMolde extends BaseModle implements Serializable{
	/**
	 * Fixed serialization id; field changes need to stay compatible for older serialized rows to
	 * load.
	 */
	private static final long serialVersionUID = -985776228500616331L;
	/**
	 * 传感器标题
	 */
	private String title;
	/**
	 * 值
	 */
	private String value;
	/**
	 * 单位
	 */
	private String unit;
	/**
	 * 值描述
	 */
	private String valueDescrib;
	/**
	 * 最大值
	 */
	private String maxValue;
	/**
	 * 值颜色
	 */
	private String valueColor;
	/**
	 * 传感器ID
	 */
	private String sensorid;
	/**
	 * 时间戳
	 */
	private String timestamp;
	/**
	 *是否在线 0/false  1/true
	 */
	private boolean isonline;
	/**
	 *level
	 */
	private String level;
	
	
	/**
	 * Each field is written as "name:value" plus four spaces, in declaration order, and null
	 * strings print as "null".
	 */
	public String toString() {
		 StringBuilder builder = new StringBuilder();
         builder.append("title:").append(title).append("    ");
         builder.append("value:").append(value).append("    ");
         builder.append("unit:").append(unit).append("    ");
         builder.append("valueDescrib:").append(valueDescrib).append("    ");
         builder.append("maxValue:").append(maxValue).append("    ");
         builder.append("valueColor:").append(valueColor).append("    ");
         builder.append("sensorid:").append(sensorid).append("    ");
         builder.append("timestamp:").append(timestamp).append("    ");
         builder.append("isonline:").append(isonline).append("    ");
         builder.append("level:").append(level).append("    ");
         return builder.toString();
	}
	
	/**
	 * isonline is a boolean despite its 0/1 comment, and the getter keeps the "is" prefix of a
	 * boolean property, which gives isIsonline.
	 */
	public boolean isIsonline() {
		return isonline;
	}

	public void setIsonline(boolean isonline) {
		this.isonline = isonline;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSensorid() {
		return sensorid;
	}

	public void setSensorid(String sensorid) {
		this.sensorid = sensorid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * value and maxValue are strings, so any comparison or scaling needs parsing by the caller;
	 * for example, "35" and "100" must be converted before a ratio can be computed.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValueDescrib() {
		return valueDescrib;
	}

	public void setValueDescrib(String valueDescrib) {
		this.valueDescrib = valueDescrib;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public String getValueColor() {
		return valueColor;
	}

	public void setValueColor(String valueColor) {
		this.valueColor = valueColor;
	}
	
	
}
