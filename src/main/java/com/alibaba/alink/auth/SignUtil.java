package com.alibaba.alink.auth;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeMap;

public class SignUtil {

    public static String sign(TreeMap paramTreeMap, String paramString)
    {
        String str2 = null;
        StringBuffer localStringBuffer = buildSignBase(paramTreeMap, new StringBuffer(paramString));
        if (localStringBuffer != null) {
            localStringBuffer.append(paramString);

            try {
                MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
                String str3 = localStringBuffer.toString();
                byte[] byteArray = localMessageDigest.digest(str3.getBytes("utf-8"));
                String str4 = toUpperHex(byteArray);
                str2 = str4;
            } catch (Exception localException) {
                throw new RuntimeException("sign error !");
            }
        }
        return str2;
    }

    private static String toUpperHex(byte[] paramArrayOfByte)
    {
        StringBuffer localStringBuffer = new StringBuffer();
        for (int i = 0; ; i++) {
            if (i >= paramArrayOfByte.length)
                return localStringBuffer.toString().toUpperCase();
            String str = Integer.toHexString(0xFF & paramArrayOfByte[i]);
            if (str.length() != 1)
                localStringBuffer.append(str);
            else
                localStringBuffer.append("0").append(str);
        }

    }

    private static StringBuffer buildSignBase(TreeMap paramTreeMap, StringBuffer signBuffer)
    {
        if (paramTreeMap == null) {
            return null;
        }
        TreeMap localTreeMap = new TreeMap();

        localTreeMap.putAll(paramTreeMap);
        Iterator iterator = localTreeMap.keySet().iterator();
        String s = null;
        while (true) {
            if (!iterator.hasNext())
                return signBuffer;
            s = (String) iterator.next();
            signBuffer.append(s).append((String) paramTreeMap.get(s));
        }
    }
}
