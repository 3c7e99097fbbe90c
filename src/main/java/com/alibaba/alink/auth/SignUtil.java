/*
 * Computes an MD5 request signature over the secret, then every key and value in ascending key
 * order, then the secret again. The text is hashed as UTF-8 and written as uppercase hex. For
 * params {a=1, b=2} and secret s, the hashed text is sa1b2s.
 */
package com.alibaba.alink.auth;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeMap;

public class SignUtil {

    public static String sign(TreeMap params, String secret)
    {
        String sign = null;
        StringBuffer signBase = buildSignBase(params, new StringBuffer(secret));
        // A null map yields a null signature rather than an exception.
        if (signBase != null) {
            signBase.append(secret);

            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] byteArray = md5.digest(signBase.toString().getBytes("utf-8"));
                sign = toUpperHex(byteArray);
            } catch (Exception e) {
                // Any hashing or encoding failure surfaces as an unchecked exception with no cause
                // attached.
                throw new RuntimeException("sign error !");
            }
        }
        return sign;
    }

    private static String toUpperHex(byte[] bytes)
    {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; ; i++) {
            if (i >= bytes.length)
                return hex.toString().toUpperCase();
            String hexByte = Integer.toHexString(0xFF & bytes[i]);
            // toHexString drops a leading zero, so single digits are padded: 0x0A gives a, then
            // 0a, then 0A after uppercasing.
            if (hexByte.length() != 1)
                hex.append(hexByte);
            else
                hex.append("0").append(hexByte);
        }

    }

    private static StringBuffer buildSignBase(TreeMap params, StringBuffer signBuffer)
    {
        if (params == null) {
            return null;
        }
        TreeMap sorted = new TreeMap();

        sorted.putAll(params);
        Iterator iterator = sorted.keySet().iterator();
        String s = null;
        while (true) {
            if (!iterator.hasNext())
                return signBuffer;
            s = (String) iterator.next();
            signBuffer.append(s).append((String) params.get(s));
        }
    }
}
