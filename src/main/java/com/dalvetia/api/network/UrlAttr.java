/*
 * Collects the API endpoint addresses as constants built from one host prefix, so changing HOST
 * moves every endpoint together. Paths mix API versions 2.1 and 2.2, and URL_DEVICES ends with a
 * slash, ready for a further path segment.
 */
package com.dalvetia.api.network;

public interface UrlAttr {

	public static final String HOST = "https://api.service.example/";

    public static final String URL_COMMON_ROOMS = HOST + "v2.1/Common/rooms";
    //静态传感器列表
    public static final String URL_SENSORS_LIST = HOST + "v2.1/Sensors/list";

    public static final String URL_DEVICE_LIST = HOST + "v2.2/Devices/List";
    public static final String URL_ADD_DEMO_DEVICE = HOST + "v2.1/Devices/AddDemoShare";
    public static final String URL_DEVICES_UPDATE = HOST + "v2.1/Devices/update";
    public static final String URL_WEATHER = HOST + "v2.1/common/weather";
    public static final String URL_ADDDEFINEROOM = HOST + "v2.1/Common/addDefineRoom";
    public static final String URL_DELETEDEFINEROOM = HOST + "v2.1/Common/deleteDefineRoom";
    public static final String URL_DEVICES = HOST + "v2.2/Devices/";

}
