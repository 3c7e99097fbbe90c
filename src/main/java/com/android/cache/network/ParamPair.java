/*
 * Name-value pair whose value goes through String.valueOf, with null becoming empty.
 */
package com.android.cache.network;

import org.apache.http.message.BasicNameValuePair;

public class ParamPair extends BasicNameValuePair {
	public ParamPair(String name, Object value) {
		super(name, value == null ? "" : String.valueOf(value));
	}
}
