/*
 * Returns MD5 as lowercase hex through SHA1Util.digest, sharing its UTF-8 encoding and error
 * handling.
 */
package com.dalvetia.dalvetia.common.util;

public class MD5Util {

	/** UTF-8字节的MD5，32位小写十六进制 */
	public static String encode(String str) {
		return SHA1Util.digest("MD5", str);
	}
}
