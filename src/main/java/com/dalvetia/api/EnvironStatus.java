package com.dalvetia.api;

/**
 * Indoor status; status, level and order are held as strings, though documented as ints.
 */
public class EnvironStatus extends AbsApiData{
	public String time;
	public String pic;
	public String prompt; // 室内环境数据文字提示
	public String prompt2; // 至暗时刻空气质量

	/**
	 * 室内环境状态 名称 Int 1 环境指标 2 进氧状态 3 健康环境气
	 */
	public String status;
	/**
	 * 室内环境数据 名称 int 1 优 2 中 3 差
	 */
	public String level;
	/**
	 * 意见/建议（1，2已知条件下的建议） 名称 int （此数值通常为一个随机数）
	 */
	public String order;
}
