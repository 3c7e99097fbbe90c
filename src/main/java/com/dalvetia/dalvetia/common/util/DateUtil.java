/*
 * Static helpers that convert between epoch milliseconds, Date objects and pattern-formatted
 * strings, and turn elapsed time into Chinese relative labels. Most methods build a new
 * SimpleDateFormat on each call with the default locale, while toDate and isToday share two
 * per-thread formatters. Several methods cut text at fixed character positions, so they expect the
 * yyyy-MM-dd HH:mm:ss layout. Most parse failures are swallowed and show up as a sentinel result:
 * 0, null, false or an empty string, depending on the method.
 */
package com.dalvetia.dalvetia.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 每天时间毫秒数86400000
	 */
	public static final long TIMEMILLIS_OF_ONE_DAY = 86400000;

	/**
	 * 时间格式： yyyy-MM-dd HH:mm:ss
	 */
	public final static String FORMAT_FULL_DATE = "yyyy-MM-dd HH:mm:ss";

	public final static String FORMAT_HH_mm = "HH:mm";
	
	/**
	 * 时间格式： yyyy-MM-dd
	 */
	public final static String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

	public final static String FORMAT_MM_dd_HH_mm = "MM-dd HH:mm";
	
	public final static String FORMAT_MM_DD_HH_mm="MM.dd HH:mm";
	
	/**
	 * 时间格式： yyyyMMddHHmm
	 */
	public final static String FORMAT_yyyyMMddHHmm = "yyyyMMddHHmm";

	public final static String FORMAT_MM_DD = "MM/dd";

	public final static String FORMAT_YYYY_MM_DD1 = "yyyy.MM.dd";
	
	
	public static final String TODAY = "今天";

	public static final String YESTERDAY = "昨天";

	public static String getDateString(long dateLong, String format) {
		// The Long is formatted as epoch milliseconds.
		return new SimpleDateFormat(format, Locale.getDefault()).format(Long.valueOf(dateLong));
	}

	/**
	 * 解析失败时返回0
	 */
	public static long getDateLong(String target, String format) {
		long result = 0;
		try {
			result = new SimpleDateFormat(format, Locale.getDefault()).parse(target).getTime();
		} catch (ParseException e) {

		}
		return result;
	}

	public static String subHHmm(String target) {
		// Input that passes the emptiness check needs at least 16 characters, or substring throws.
		return StringUtil.isEmpty(target) ? "" : target.substring(10, 16);
	}

	public static String getDefaultStartTime() {
		return "1900-01-01 00:00:00";
	}

	/**
	 * 两个时间的间隔，以秒、分钟、小时、天、周表示，超过四周返回日期
	 */
	public static String twoDateDistance(String targetDate, long currentDate) {
		String result = null;
		if (targetDate == null)
			return null;

		long targetlongtime = DateUtil.getDateLong(targetDate, DateUtil.FORMAT_FULL_DATE);
		// The absolute value makes future and past times get the same labels. An unparseable
		// target becomes 0, which gives a large difference and usually reaches the date branch.
		long timeDiff = Math.abs(currentDate - targetlongtime);// 直接得到时间戳的差值

		if (timeDiff < 1000 * 60) {
			result = timeDiff / 1000 + "秒前";
		} else if (timeDiff < 1000 * 3600) {
			// Example: a difference of 90,000 ms is at least 60,000 and under 3,600,000, so
			// 90000/1000/60 gives "1分钟前".
			result = timeDiff / 1000 / 60 + "分钟前";
		} else if (timeDiff < 1000 * 3600 * 24) {
			result = timeDiff / 60 / 60 / 1000 + "小时前";
		} else if (timeDiff < 1000 * 3600 * 24 * 7) {
			result = timeDiff / 1000 / 60 / 60 / 24 + "天前";
		} else if (timeDiff < 0x90321000L) {
			result = timeDiff / 1000 / 60 / 60 / 24 / 7 + "周前";
		} else {
			// Needs targetDate to have at least ten characters.
			result = (String) targetDate.subSequence(0, 10);
		}

		return result;
	}

	public static String DisposeDate(String toHandleTime, String format) {
		int minute = 60 * 1000;// 1分钟
		int hour = 60 * minute;// 1小时
		int day = 24 * hour;// 1天

		String display = "";
		SimpleDateFormat yesterdayFORMAT2 = new SimpleDateFormat("MM-dd");

		// The input is epoch milliseconds as text. A non-numeric value throws
		// NumberFormatException here, outside the try, so it reaches the caller.
		toHandleTime = DateUtil.getDateString(Long.parseLong(toHandleTime),
				DateUtil.FORMAT_FULL_DATE);
		if (toHandleTime != null) {

			try {

				SimpleDateFormat sdf = new SimpleDateFormat(format);

				// The caller's format has to parse the yyyy-MM-dd HH:mm:ss text built above,
				// because the substrings below slice that layout.
				Date tDate = sdf.parse(toHandleTime);

				Date today = new Date();// 当前时间

				SimpleDateFormat thisYearDf = new SimpleDateFormat("yyyy");

				SimpleDateFormat todayDf = new SimpleDateFormat("yyyy-MM-dd");

				Date thisYear = new Date(thisYearDf.parse(thisYearDf.format(today)).getTime());// 今年

				Date yesterday = new Date(todayDf.parse(todayDf.format(today)).getTime());// 今天零点

				Date beforeYes = new Date(yesterday.getTime() - day);// 昨天零点

				if (tDate != null) {
					long dTime = today.getTime() - tDate.getTime();// 时间差
					// Branch order matters. Example: at 01:00 a time of 23:00 the previous day is
					// two hours old but not after today's midnight, so it skips the third branch
					// and shows "昨天23:00".
					if (tDate.before(thisYear)) {

						display = new SimpleDateFormat("yyyy-MM-dd日").format(tDate);

					} else if (dTime < minute) { // 小于1分钟
						display = toHandleTime.substring(11, 16);

					} else if (dTime < hour) { // 小于一小时

						display = toHandleTime.substring(11, 16);

					} else if (dTime < day && tDate.after(yesterday)) {// 小于一天并且在今天零点之后

						display = toHandleTime.substring(11, 16);

					} else if (tDate.after(beforeYes) && tDate.before(yesterday)) {// 昨天零点之后并且今天零点之前
						display = "昨天" + toHandleTime.substring(11, 16);
					} else {
						display = toHandleTime.substring(0, 16);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return display;

	}

	public static String getBeforePresentTime(long nowTime, String toHandleTimeStr) {

		long toHandleTime = getDateLong(toHandleTimeStr, DateUtil.FORMAT_FULL_DATE);
		// No absolute value is taken, so a future time gives a negative difference and "<1秒前". An
		// unparseable string becomes 0 and falls through to return the input unchanged.
		long measureTime = nowTime - toHandleTime;
		String result = "";

		if (measureTime < 1000) {
			result = "<1秒前";
		} else if (measureTime < 60 * 1000) {
			result = (measureTime / 1000) + "秒前";
		} else if (measureTime < 60 * 60 * 1000) {
			result = (measureTime / (60 * 1000)) + "分钟前";
		} else if (measureTime < 24 * 60 * 60 * 1000) {
			// Example: 5,400,000 ms is under one day and at least one hour, so integer division
			// gives "1小时前".
			result = (measureTime / (60 * 60 * 1000)) + "小时前";
		} else {
			result = toHandleTimeStr;
		}

		return result;
	}

	public static int[] splitDateStr(String dateStr) {
		int[] result = null;

		if (dateStr == null) {
			return result;
		}

		// Rejects strings with no dash and strings that start with one.
		if (dateStr.indexOf("-") <= 0) {
			return result;
		}

		String[] dateElemStrArr = dateStr.split("-");
		if (dateElemStrArr.length < 3) {
			return result;
		}

		// 开始转化日期
		result = new int[3];
		try {
			// Parts after the third are ignored. Example: "2021-03-07" gives {2021, 3, 7}, and any
			// non-numeric part makes the result null.
			result[0] = Integer.parseInt(dateElemStrArr[0]);
			result[1] = Integer.parseInt(dateElemStrArr[1]);
			result[2] = Integer.parseInt(dateElemStrArr[2]);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	public static boolean nowBeforeDeadline(String deadline, String dateFormat) {
		boolean result = false;
		try {
			Date now = new Date();
			long nowLong = now.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
			long deadlineLong = sdf.parse(deadline).getTime();
			// True only when now is strictly before the deadline; a parse failure leaves it false.
			if ((nowLong - deadlineLong) < 0) {
				result = true;
			}
		} catch (ParseException e) {

		}
		return result;
	}

	public static String getDeadline(long timeMillis, String deadlineFormat) {
		Date now = new Date();
		long nowLong = now.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(deadlineFormat, Locale.getDefault());
		// Example: passing TIMEMILLIS_OF_ONE_DAY with "yyyy-MM-dd" gives tomorrow's date.
		return sdf.format(nowLong + timeMillis);
	}

	public static Date parseDateFromStr(String dateStr, String dataFormat) {
		Date result = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dataFormat, Locale.getDefault());
			result = sdf.parse(dateStr);
		} catch (ParseException e) {

		}
		return result;
	}

	public static String getNowDateString(String dateFmt) {
		Date d = new Date();
		long dLong = d.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFmt, Locale.getDefault());
		return sdf.format(dLong);
	}

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	/**
	 * 是否为同一天
	 * 
	 * @param sdate
	 * @return
	 */
	public static CharSequence isToday(String sdate) {
		CharSequence result = null;
		Date time = toDate(sdate);
		Date today = new Date();
		if (time != null) {
			String nowDate = dateFormater2.get().format(today);
			String timeDate = dateFormater2.get().format(time);
			// Compares only the calendar day. Same day returns characters 11–15 (HH:mm), otherwise
			// the first ten; unparseable input returns null.
			if (nowDate.equals(timeDate)) {
				return result = sdate.subSequence(11, 16);
			} else {
				return result = sdate.subSequence(0, 10);
			}
		}
		return result;
	}

	/**
	 * 字符串转换为日期
	 * 
	 * @param sdate
	 * @return
	 */
	public static Date toDate(String sdate) {
		try {
			return dateFormater.get().parse(sdate);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String toDates(String dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		// The text must be numeric epoch milliseconds, or parseLong throws.
		Date date = new Date(Long.parseLong(dateTime));// currentTime

		return sdf.format(date);
	}
	
	public static String toDates2(String dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		Date date = new Date(Long.parseLong(dateTime));// currentTime

		return sdf.format(date);
	}
}
