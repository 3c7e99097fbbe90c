/*
 * Plain holder for one time-stamped reading with an alert flag and y coordinate.
 */
package com.dalvetia.api;

public class CurrentPoint {
	public long time;
	public String value;
	public boolean alert;	//是否报警
	public int y;	//y坐标点
}
