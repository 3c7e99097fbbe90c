package com.alibaba.alink.sign;

import com.alibaba.alink.auth.SignUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a message's options and time: the uppercase MD5 of secret, each key and value in key order (the time under
 * "time"; null values left out, as the sent JSON leaves them out), and secret.
 */
public class MD5Signer {

    public String sign(Map options, String time, String secret) {
        TreeMap signed = new TreeMap();
        for (Iterator it = options.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() != null) {
                signed.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        signed.put("time", time);
        return SignUtil.sign(signed, secret);
    }
}
