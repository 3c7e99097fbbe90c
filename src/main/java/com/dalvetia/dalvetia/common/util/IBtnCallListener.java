/*
 * Callback interface with one no-argument notification method.
 */
package com.dalvetia.dalvetia.common.util;

public interface IBtnCallListener {
	public void transfermsg();
}
