/*
 * Callback interface that reports whether a location attempt succeeded.
 */
package com.dalvetia.dalvetia.common.location;

public interface DalvetiaLocationListener {
	void location(boolean success);
}
