/*
 * Plain data holder pairing a room title with a type id.
 */
package com.dalvetia.api;

public class Group extends AbsApiData{
	/**
	 * 房间名称
	 */
	public String title;
	public String typeid;
}
