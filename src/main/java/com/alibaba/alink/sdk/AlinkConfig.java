package com.alibaba.alink.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The caller's settings and the current session, read by every request. */
public class AlinkConfig {
    public static String appKey;
    public static String appSecret;
    /** The signed-in Taobao user id. */
    public static String account = "";
    /** The alink token the requests carry. */
    public static String token;
    /** The token issued for the account by the Taobao login. */
    public static String secureToken;
    public static String hostType;
    public static String version;
    /** Answer handlers by request id, and "-1000" (device status changes) and "-2000" (system pushes). */
    public static Map callbacks = Collections.synchronizedMap(new HashMap());
}
