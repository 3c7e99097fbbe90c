/*
 * Holds app-wide constants: server base and endpoint URLs, app identifiers for third-party
 * services, sensor type codes, shared key names, a page size and a few mutable static values that
 * any class in the process can read and change.
 */
package com.dalvetia.dalvetia.global;

import android.os.Environment;

public class Constant {
	
	public static final String SERVER_URL_BASE = "http://api.vendor.example/v2.0"; // 基础URL

	public static final String SERVER_URL_BASE2 = "http://api.vendor.example/v2.1"; // 基础URL
	
	public static final String SERVER_URL_BASE3 = "http://api.vendor.example/v2.2"; // 基础URL

	public static final String PUBLIC_WX_APP_ID = "YOUR_PUBLIC_WX_APP_ID";

	public static final String WX_APP_ID = "YOUR_WX_APP_ID"; // appid
	
	public static final String APP_ID = "YOUR_APP_ID";

	public static final String APPKEY_VALUE = "YOUR_APP_KEY";

	/**
	 * Not final, so it is process-wide mutable state that starts as false.
	 */
	public static boolean ifWeiXinShare = false;

	/**
	 * External storage root plus a trailing slash, so a file name can be appended directly; it is
	 * computed once when the class loads.
	 */
	public static final String USER_HEAD_ICON_TEMP_PATH = Environment.getExternalStorageDirectory() + "/";
	

	public static final String DEVICES_FORBIDDENLIST = "http://api.vendor.example/v2.1/Devices/ForbiddenList"; // 使用禁忌

	public static final String USER_INFO = "http://api.vendor.example/v2.1/user/info"; // 获取user	
	public static String LEANCLOUDAPPID = "YOUR_LEANCLOUD_APP_ID";
	public static String LEANCLOUDAPPKEY = "YOUR_LEANCLOUD_APP_KEY";
	
	
	public static final String DSURL = "http://shop.vendor.example/mobile/app_user_apiv2.1.php?act=app_act_login&AppType=Android";//外部系统接口
	public static final String DSTime = "http://shop.vendor.example/mobile/app_user_apiv2.1.php?act=app_act_login_return_time";//外部系统接口
	public static final String DSOrderList = "http://shop.vendor.example/mobile/user.php?act=order_list";//外部系统接口
	public static final String DSHomePage = "http://shop.vendor.example/mobile/package.php?1=1";//外部系统接口

	public static final String USER_FEEDBACK = "http://api.vendor.example/v2.1/User/FeedBack"; //用户反馈接口
	
	public static final int DEFAULT_SENSOR_LIST_VERSION_VALUE = 1;
	
	//设备ＩＯＮ类型
	public static final String Temperature = "1";  
	/**
	 * The codes run from Temperature's "1" up to "9". They are Strings, so compare them with
	 * equals() rather than ==.
	 */
	public static final String SunShine = "2";
	public static final String Humidity = "3";   //湿度
	public static final String Noise = "4";    //噪音
	public static final String PM25 = "5";      //pm2.5
	public static final String Co2 = "6";      //二氧化碳
	public static final String Methanal = "7";    //甲醛
	public static final String MultiPollute = "8";   //综合污染
	public static final String DecorPollute = "9";     //装饰污染
	
	/**
	 * TYPEID and TITLE match the column names in TopicClassifyManager, and TITLE and GUID match
	 * those in UserExperienceListDatabase.
	 */
	public static final String TYPEID = "typeid";
	public static final String TITLE = "title";
	public static final String GUID = "guid";
	public static final String CONTENT = "content";
	public static final String PINGLUN = "pinglun";
	
	public static final int PAGE_SIZE = 20;
	
	public static final int CHAR_LENTH_LIMIT = 14;
	
	/**
	 * Mutable and shared across the process; it starts at 0 and keeps the last value assigned
	 * until the process ends.
	 */
	public static int deviceListPosition = 0;
}
