/*
 * Holds one device's record for a user as a Serializable bean: String fields, a Users owner and a
 * List of Sensors, each read and written only through plain getters and setters with no validation
 * or conversion. Values such as online, upgrade, upgrading and isCurrentDevice are kept as raw
 * strings, so callers do their own parsing and comparison.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;
import java.util.List;

public class UserDeviceInfo implements Serializable {

	/**
	 * Kept fixed so Java serialization accepts streams written by earlier builds of this class as
	 * long as field changes stay compatible; any non-null Users or Sensors held here must also be
	 * Serializable or writing the object fails.
	 */
	private static final long serialVersionUID = -5434920627783408036L;
	private String order;
	private String roomid;
	private String roomdesc;
	private String title;
	private String device_id;
	private String sn;
	private String online;
	private String version;
	private String themeid;
	private String upgrade;
	private String upgrading;
	private String dtype;
	private String isCurrentDevice;
	private String life;
	private String cityno;
	private String city;
	private String tmpRoomId;
	/**
	 * Nested owner object, written out together with this record when it is serialized.
	 */
	private Users users;
	private String version2;
	private String address;

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getTmpRoomId() {
		return tmpRoomId;
	}

	public void setTmpRoomId(String tmpRoomId) {
		this.tmpRoomId = tmpRoomId;
	}

	public Users getUsers() {
		return users;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public void setUsers(Users users) {
		this.users = users;
	}

	public String getRoomdesc() {
		return roomdesc;
	}

	public void setRoomdesc(String roomdesc) {
		this.roomdesc = roomdesc;
	}

	/**
	 * An ordinary instance field despite sitting among the accessors; the list reference is stored
	 * and returned as given, so edits made through the getter change this record.
	 */
	private List<Sensors> sensors;

	public List<Sensors> getSensors() {
		return sensors;
	}

	public void setSensors(List<Sensors> sensors) {
		this.sensors = sensors;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getSn() {
		return sn;
	}

	public String getIsCurrentDevice() {
		return isCurrentDevice;
	}

	public void setIsCurrentDevice(String isCurrentDevice) {
		this.isCurrentDevice = isCurrentDevice;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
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

	public String getCityno() {
		return cityno;
	}

	public void setCityno(String cityno) {
		this.cityno = cityno;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getVersion2() {
		return version2;
	}

	public void setVersion2(String version2) {
		this.version2 = version2;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
