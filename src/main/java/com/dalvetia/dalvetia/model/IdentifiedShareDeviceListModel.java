/*
 * Adds one string field, device, with a getter and setter to what it inherits from Shares.
 */
package com.dalvetia.dalvetia.model;

/**
 * 待确认的分享设备：device 为 “设备名-…”，其余为分享者
 */
public class IdentifiedShareDeviceListModel extends Shares {
	private static final long serialVersionUID = 1L;
	private String device;

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}
}
