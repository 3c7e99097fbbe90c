/*
 * Whole-string regex checks for 11-digit mobile numbers and email addresses; null fails both.
 */
package com.dalvetia.dalvetia.common.util;

public class ValidateUtil {

	/** 手机号：1开头、第二位3-9的11位数字 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** 邮箱：名称@域名，域名至少含一个点 */
	public static boolean checkEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
