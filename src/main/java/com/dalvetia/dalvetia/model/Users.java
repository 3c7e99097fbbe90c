/*
 * Serializable bean for a device's users. count is its own string field and is never computed from
 * the shares list.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;
import java.util.List;

/**
 * 设备的使用者：人数与分享给的用户
 */
public class Users implements Serializable {
	private static final long serialVersionUID = 1L;
	private String count;
	/**
	 * getShares returns this same list, not a copy.
	 */
	private List<Shares> shares;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<Shares> getShares() {
		return shares;
	}

	public void setShares(List<Shares> shares) {
		this.shares = shares;
	}
}
