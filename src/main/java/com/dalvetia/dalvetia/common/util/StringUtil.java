package com.dalvetia.dalvetia.common.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

	/** null或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 转为\\uXXXX形式：非ASCII字符总是转换，escapeAscii为true时ASCII字符也转换
	 */
	public static String toEncodedUnicode(String str, boolean escapeAscii) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (escapeAscii || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * toEncodedUnicode的逆转换：把\\uXXXX还原为字符，其余原样保留
	 */
	public static String decode1(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
				try {
					sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			sb.append(str.charAt(i++));
		}
		return sb.toString();
	}

	/** 读完输入流，按UTF-8转为字符串 */
	public static String getStringFromStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The stream is closed here after a full read, so the caller cannot read from it again.
		is.close();
		return out.toString("UTF-8");
	}

	/** 把TextView的文字复制到剪贴板 */
	public static void copyText(TextView textView, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(textView.getText());
	}

	/** 是否含有汉字 */
	public static boolean isContainChineseCharacter(String str) {
		// matches tests the whole string, so the leading and trailing .* let the ideograph appear
		// anywhere.
		return str != null && str.matches(".*[\\u4e00-\\u9fa5].*");
	}

	/** 字数：ASCII字符算1个，汉字等其他字符算2个 */
	public static int getWordCount(String str) {
		int count = 0;
		// str must not be null. Example: "ab中" counts 1 + 1 + 2 = 4, and char 0x7f still counts as
		// 1.
		for (int i = 0; i < str.length(); i++) {
			count += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return count;
	}
}
