/*
 * Static helpers that turn epoch-millisecond timestamps into chart label strings using
 * SimpleDateFormat patterns in the default locale, plus a check on whether two times are more than
 * thirty minutes apart. Each format call builds its own formatter, so no formatter instance is
 * shared between calls. dateFormat gives relative day words instead of a date for recent days.
 */
package com.dalvetia.dalvetia.ui.chart;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChartDateUtils {
	 public static final String FORMAT_FULL_DATE = "yyyy-MM-dd HH:mm:ss";
     public static final String FORMAT_HH = "yyyy-MM-dd HH:mm:ss";
     public static final String FORMAT_DDHH = "dd-HH";
     public final static String DATE_TIME_FORMAT = "yyyy-MM-dd";
     public final static String DATE_TIME_FORMAT_TODAY = "今天";
     public final static String DATE_TIME_FORMAT_YESTERDAY = "昨天";
     public final static String DATE_TIME_FORMAT_TDBY = "前天";

     public static String dateFormat(long times) {
         long lastime = times;
         long current = System.currentTimeMillis();

         Date lastTime =  new Date(lastime);
         Date currentTime = new Date(current);
         String dateformat = DATE_TIME_FORMAT;
         int y = currentTime.getYear()-lastTime.getYear();
         int m = currentTime.getMonth()-lastTime.getMonth();
         // Only the year, month and day-of-month fields are compared, in the default time zone, so
         // the relative words apply only when year and month both match. Example: the 3rd viewed
         // on the 5th gives t of 2 and returns 前天. A time on the last day of the previous month,
         // or any future day, keeps the yyyy-MM-dd string.
         int t = currentTime.getDate()-lastTime.getDate();
         SimpleDateFormat formatter = new SimpleDateFormat(dateformat);
         String dateStr =  formatter.format(lastTime);

         if(y == 0 && m ==0){
             if(t == 0){
                 dateStr = DATE_TIME_FORMAT_TODAY;
             }else if(t == 1){
                 dateStr = DATE_TIME_FORMAT_YESTERDAY;
             }else if(t == 2){
                 dateStr = DATE_TIME_FORMAT_TDBY;
             }
         }

         return dateStr;
     }
     public static String format(long time) {
         String defaultPattern = FORMAT_FULL_DATE;
         // SimpleDateFormat accepts the boxed long as milliseconds since the epoch.
         return new SimpleDateFormat(defaultPattern, Locale.getDefault()).format(time);
     }

     public static String formatHms(long time) {
         String defaultPattern = "HH:mm:ss";
         return new SimpleDateFormat(defaultPattern, Locale.getDefault()).format(time);
     }
     public static String formatDdHh(long time) {
         String defaultPattern = FORMAT_DDHH;
         return new SimpleDateFormat(defaultPattern, Locale.getDefault()).format(time);
     }
     public static String formatHh(long time) {
    	 String defaultPattern = "HH";
    	 return new SimpleDateFormat(defaultPattern, Locale.getDefault()).format(time);
     }
     public static String formatHhMM(long time) {
    	 String defaultPattern = "HH:mm";
    	 return new SimpleDateFormat(defaultPattern, Locale.getDefault()).format(time);
     }
     public static String formatmm(long time) {
    	 String defaultPattern = "mm";
    	 return new SimpleDateFormat(defaultPattern, Locale.getDefault()).format(time);
     }

     /**
      * 判断时间1 是否比 时间2 晚30分钟以上
      */
     public static boolean isTimeOut(long time1, long time2) {
         // The limit is 10*60*1000*3 = 1,800,000 ms, thirty minutes; the comparison is strict, so
         // a gap of exactly thirty minutes returns false.
         return time1 - time2 > 10 * 60 * 1000l * 3;
     }
}
