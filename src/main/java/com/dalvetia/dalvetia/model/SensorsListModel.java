/*
 * Serializable description of one sensor type for a list: id, title, the field used in
 * calculation, type id, unit, maximum tick, icon, prompt text and a list of SensorsColorsModel
 * entries, all reached through getters and setters. It extends the empty BaseModle and adds no
 * logic beyond toString.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;
import java.util.List;

/**
 * 传感器listModel数据
 */
public class SensorsListModel extends BaseModle implements Serializable{
	/**
	 * Fixed id for Java serialization; serializing an instance also needs every element in colors
	 * to be serializable.
	 */
	private static final long serialVersionUID = -1435960907611118738L;
	/**
	 * 传感器id
	 */
	private String sensor_id;
	/**
	 * 传感器标题
	 */
	private String title;
	/**
	 * 参与运算的字段
	 */
	private String vartablename;
	/**
	 * 传感器类型
	 */
	private String vartypeid;
	/**
	 * 单位
	 */
	private String unit;
	/**
	 * 最大刻度
	 */
	private String maxtick;
	/**
	 * 图标
	 */
	private String icon;
	/**
	 * 提示信息
	 */
	private String prompt;
	/**
	 * 颜色模型集合
	 */
	private List<SensorsColorsModel> colors;
	
	/**
	 * Prints the eight string fields as "name:value" pairs separated by four spaces; colors is not
	 * included.
	 */
	public String toString() {
		 StringBuilder builder = new StringBuilder();
         builder.append("sensor_id:").append(sensor_id).append("    ");
         builder.append("title:").append(title).append("    ");
         builder.append("vartablename:").append(vartablename).append("    ");
         builder.append("vartypeid:").append(vartypeid).append("    ");
         builder.append("unit:").append(unit).append("    ");
         builder.append("maxtick:").append(maxtick).append("    ");
         builder.append("icon:").append(icon).append("    ");
         builder.append("prompt:").append(prompt).append("    ");
         return builder.toString();
	}

	public List<SensorsColorsModel> getColors() {
		return colors;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getColors.
	 */
	public void setColors(List<SensorsColorsModel> colors) {
		this.colors = colors;
	}

	public String getSensor_id() {
		return sensor_id;
	}
	
	public void setSensor_id(String sensor_id) {
		this.sensor_id = sensor_id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getVartablename() {
		return vartablename;
	}
	
	public void setVartablename(String vartablename) {
		this.vartablename = vartablename;
	}
	
	public String getVartypeid() {
		return vartypeid;
	}
	
	public void setVartypeid(String vartypeid) {
		this.vartypeid = vartypeid;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	/**
	 * maxtick is a String, so callers must parse it before using it as a number, and nothing here
	 * checks it.
	 */
	public String getMaxtick() {
		return maxtick;
	}
	
	public void setMaxtick(String maxtick) {
		this.maxtick = maxtick;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getPrompt() {
		return prompt;
	}
	
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
}
