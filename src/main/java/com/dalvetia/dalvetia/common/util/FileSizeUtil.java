/*
 * Converts a byte count to megabytes as a one-decimal string.
 */
package com.dalvetia.dalvetia.common.util;

import java.math.BigDecimal;

public class FileSizeUtil {
	
	/**
	 * 
	 * 换算Fileinfo bean中字节大小成为M
	 * @param fileSize
	 */
	public static String formatFileSizeInUnitM(long fileSize) {
		String result = "";
		try {

			// Example: 1,572,864 bytes / 1,048,576 gives 1.5.
			double count = fileSize / (1024.0 * 1024);

			// 四舍五入保留一位小数
			result = new BigDecimal(count)
					.setScale(1, BigDecimal.ROUND_HALF_UP).toString();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}
}
