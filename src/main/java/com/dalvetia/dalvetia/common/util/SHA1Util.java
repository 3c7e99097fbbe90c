/*
 * Hashes a string's UTF-8 bytes and renders the digest as two lowercase hex digits per byte.
 */
package com.dalvetia.dalvetia.common.util;

import java.security.MessageDigest;

public class SHA1Util {

	/** UTF-8字节的SHA-1，40位小写十六进制 */
	public static String encode(String str) {
		return digest("SHA-1", str);
	}

	static String digest(String algorithm, String str) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking turns a negative byte such as -1 into 255, printed as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown algorithm name or encoding surfaces as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
