/*
 * Tells whether a string is null or contains nothing but characters that String.trim removes.
 */
package com.dalvetia.dalvetia.wxapi;

public class StringUtils {

	/** null、空串或只有空白 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
