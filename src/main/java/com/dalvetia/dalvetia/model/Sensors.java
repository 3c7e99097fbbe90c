/*
 * Serializable bean for one entry of a sensor list, holding id, title, version, theme id, upgrade
 * flags and life info as strings, with getters, setters and a toString.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;

/**
 * 传感器列表所对应的实体
 * 
 */
public class Sensors implements Serializable {
	/**
	 * The fixed id lets serialized copies be read back as long as field changes stay compatible.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	
	/**
	 * 传感器ID
	 */
	private String sensor_id;
	/**
	 * 传感器标题
	 */
	private String title = "";
	
	/**
	 * Builds "name:value" pairs, each followed by four spaces; null fields print as "null", while
	 * title prints empty by default because it starts as "".
	 */
	public String toString() {
		 StringBuilder builder = new StringBuilder();
         builder.append("sensor_id:").append(sensor_id).append("    ");
         builder.append("title:").append(title).append("    ");
         builder.append("version:").append(version).append("    ");
         builder.append("themeid:").append(themeid).append("    ");
         builder.append("themeid:").append(themeid).append("    ");
         builder.append("upgrade:").append(upgrade).append("    ");
         builder.append("upgrading:").append(upgrading).append("    ");
         builder.append("life:").append(life).append("    ");
         return builder.toString();
	}
	/**
	 * 版本号
	 */
	private String version;
	/**
	 * 主题ID
	 */
	private String themeid;
	/**
	 * 可以升级标识
	 */
	private String upgrade;
	/**
	 * 升级中标识
	 */
	private String upgrading;
	/**
	 * 传感器存活信息
	 */
	private String life;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * sensor_id is a String here, while Sensor stores it as an int, so converting between the two
	 * needs parsing.
	 */
	public String getSensor_id() {
		return sensor_id;
	}
	
	public void setSensor_id(String sensor_id) {
		this.sensor_id = sensor_id;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	public String getThemeid() {
		return themeid;
	}
	
	public void setThemeid(String themeid) {
		this.themeid = themeid;
	}
	
	public String getUpgrade() {
		return upgrade;
	}
	
	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}
	
	public String getUpgrading() {
		return upgrading;
	}
	
	public void setUpgrading(String upgrading) {
		this.upgrading = upgrading;
	}
	
	public String getLife() {
		return life;
	}
	
	public void setLife(String life) {
		this.life = life;
	}
}
