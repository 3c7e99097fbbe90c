/*
 * Zero-padded six-digit codes from 000000 to 999999, using a new Random on each call.
 */
package com.dalvetia.dalvetia.common.util;

import java.util.Random;

public class RandomCodeUtil {

	/** 6位随机数字 */
	public static String getRandomCodeLength6() {
		return String.format("%06d", new Random().nextInt(1000000));
	}
}
