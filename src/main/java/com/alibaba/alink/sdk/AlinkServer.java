/*
 * Builds signed request JSON for the Alink service, sends it synchronously through the service
 * client, and checks and dispatches pushed messages. buildRequestJson signs an option map with the
 * app secret and the current second, and sendRequest posts the resulting string. handlePushMessage
 * recomputes that same signature over a received holder and, when it matches, routes the settings
 * to a callback kept in AlinkConfig.callbacks. The static appContext must be set before
 * sendRequest, and the shared AlinkConfig fields feed both directions.
 */
package com.alibaba.alink.sdk;

import android.content.Context;
import android.util.Log;

import com.alibaba.alink.model.DataHolder;
import com.alibaba.alink.request.ClientConfig;
import com.alibaba.alink.sign.MD5Signer;
import com.alibaba.alink.sign.SignerHolder;
import com.alibaba.fastjson.JSON;
import com.alibaba.wsf.client.android.factory.AliServiceClientFactory;
import com.alibaba.wsf.client.android.simple.SimpleRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * 服务者（1.单个设备控制2.状态反馈）<br>
 * 发送信息与接收信息。<br>
 */
public class AlinkServer {
    /**
     * Shared context handed to ClientConfig.getInstance in sendRequest, so it has to be assigned
     * before the first request.
     */
    public static Context appContext;

    public static String currentTimeSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static String formatTimestamp(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        // The input is Unix seconds as a decimal string; Long.valueOf throws NumberFormatException
        // on anything else, and the value is scaled to milliseconds for Date.
        Date date = new Date(Long.valueOf(timestamp) * 1000L);
        return sdf.format(date);
    }

    public static Map parseResponseMap(Map rawData) {
        Map detail = new HashMap();
        try {
            // Expects rawData["C"] to be a list whose first map holds another "C" list of {N, C}
            // entries; each N becomes a key and its C the value.
            List<Map> infoList = (List<Map>) rawData.get("C");
            Map info = infoList.get(0);
            List<Map> responseList = (List<Map>) info.get("C");
            for (int i = 0; i < responseList.size(); i++) {
                info = responseList.get(i);
                detail.put(info.get("N").toString(), info.get("C").toString());
            }
        } catch (Exception e) {
        }
        // Any exception (missing key, wrong cast, null N or C) is swallowed, so the map may be
        // empty or hold only the entries read before the failure.
        return detail;
    }

    public static int generateRequestId() {
        // Uses the current second as the id, reduced modulo Integer.MAX_VALUE so it fits an int;
        // for example 1700000000 is below the modulus and stays unchanged. Two calls within the
        // same second get the same id.
        return (int) (Long.valueOf(AlinkServer
                .currentTimeSeconds()) % Integer.MAX_VALUE);
    }

    /**
     * 接口请求的方法
     *
     * @param json   请求内容
     */
    public static String sendRequest(String json) {
        Log.i("server", "post");
        String content = "";
        try {
            // Wraps the JSON as the "request" call on "appService" and waits for the reply as a
            // String.
            SimpleRequest simpleRequest = new SimpleRequest("appService", "request", json);
            content = (String) AliServiceClientFactory.getAliServiceClient(ClientConfig.getInstance(AlinkServer.appContext))
                    .syncRequest(simpleRequest, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("server", "Exception" + e.toString());
            // Any failure, including a client that cannot be built, yields an empty string rather
            // than an exception.
            content = "";
        }
        Log.i("server", content);
        return content;
    }

    /**
     * Request请求发送带有Map形式的请求体
     *
     * @param settingDataMap 请求组装内容
     * @param funName        请求功能API唯一标识
     * @return 组装内容，方便开发者查询
     */
    public String buildRequestJson(Map settingDataMap, String funName, String operateType, String msgPriority) {
        // A TreeMap keeps the option keys in sorted order, so the signer sees them in a fixed
        // order regardless of insertion.
        Map optionMap = new TreeMap();
        optionMap.put("token", AlinkConfig.token);
        // The configured account goes out only with the loginUser call; every other call sends an
        // empty account.
        if(funName.equals("loginUser")==true){
            optionMap.put("account", AlinkConfig.account);
        }else{
            optionMap.put("account", "");
        }
        optionMap.put("host", "com.alibaba.alink.sdk");
        optionMap.put("hostType", AlinkConfig.hostType);
        optionMap.put("version", AlinkConfig.version);
        optionMap.put("target", operateType);
        optionMap.put("msgPriority", msgPriority);
        String requestSecond = currentTimeSeconds();
        SignerHolder signer = new SignerHolder(new MD5Signer());
        // The signature covers the options, the request second and the app secret;
        // handlePushMessage recomputes it from the same three inputs to check incoming data.
        String sign = signer.sign(optionMap, requestSecond, AlinkConfig.appSecret);
        Map valueMap = new HashMap();
        valueMap.put("alink", "1.0");
        valueMap.put("jsonrpc", "2.0");
        valueMap.put("lang", "en");
        valueMap.put("key", AlinkConfig.appKey);
        // The same second that went into the signature is sent as "time", which is what lets the
        // receiver recompute the sign.
        valueMap.put("time", requestSecond);
        valueMap.put("sign", sign);
        DataHolder holder = new DataHolder();
        holder.setLevel(generateRequestId());
        holder.setOptions(optionMap);
        holder.setValues(valueMap);
        holder.setSettings(settingDataMap);
        holder.setKey(funName);
        String result = "";
        try {
            result = JSON.toJSONString(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string if fastjson fails to serialize the holder.
        return result;
    }

    /**
     * 处理单次请求发送结果，提取返回结果
     *
     * @param holder 单次请求返回对象
     * @return map 形式的请求返回结果提取内容
     */
    public Map handlePushMessage(DataHolder holder) {
        Map valueMap = holder.getValues();
        Map options = holder.getOptions();
        Map settingsMap = holder.getSettings();
        String keyValue = holder.getKey();
        SignerHolder signer = new SignerHolder(new MD5Signer());
        // Recomputes the signature from the received options and time; the comparison below
        // ignores case.
        String checkJsonSign = signer.sign(options, (String) valueMap.get("time"), AlinkConfig.appSecret);
        Map confirmMap = settingsMap;
        if (!checkJsonSign.equalsIgnoreCase((String) valueMap.get("sign"))) {
            // On a signature mismatch the method returns null and no callback runs.
            confirmMap = null;
        } else {
            String rspId = "";
            if (settingsMap.containsKey("rspId")) {
                rspId = settingsMap.get("rspId").toString();
            }
            String account = "";
            if (options.containsKey("account")) {
                account = (String) options.get("account");
            }
            // A callback registered under the response id fires only when the options account
            // matches the configured account, ignoring case. An absent rspId or account is
            // compared as an empty string.
            if (AlinkConfig.callbacks.containsKey(rspId) && AlinkConfig.account.equalsIgnoreCase(account)) { // callback success
                ICallback callback = (ICallback) AlinkConfig.callbacks.get(rspId);
                callback.success(settingsMap);
                synchronized (this) {
                    // One-shot: the callback is removed after it runs, so a repeated push with the
                    // same rspId falls through to the branches below.
                    AlinkConfig.callbacks.remove(rspId);
                }
            } else if ("deviceStatusChange".equalsIgnoreCase(keyValue)) {
                // device status change
                ICallback callback = (ICallback) AlinkConfig.callbacks.get("-1000");
                // Device status changes go to the handler registered under the reserved key
                // "-1000", so it must be registered before such a push arrives.
                callback.success(settingsMap);
            } else { // system push
                ICallback callback = (ICallback) AlinkConfig.callbacks.get("-2000");
                // Every other verified push goes to the handler under the reserved key "-2000",
                // which likewise must already be registered.
                callback.success(settingsMap);
            }
            Log.d("server push unpack", settingsMap.toString());
        }
        return confirmMap;
    }

}
