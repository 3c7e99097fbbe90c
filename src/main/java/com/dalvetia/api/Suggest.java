package com.dalvetia.api;

/**
 * Display hints; the string fields hold text, the int fields hold codes.
 */
public class Suggest {
	public String tip; // 当前提示
	public String wendu; // 当前室内温度提示
	public String feng; // 室外风力提示
	public String aqi; // 当前aqi提示
	public int kongtiao;
	public int jinghua;// 净化提示
	public int jiashi;
	public boolean window;
}
