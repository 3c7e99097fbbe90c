package com.alibaba.alink.sign;

import java.util.Map;

/** Holds the signer a message is signed and checked with. */
public class SignerHolder {
    private final MD5Signer signer;

    public SignerHolder(MD5Signer signer) {
        this.signer = signer;
    }

    public String sign(Map options, String time, String secret) {
        return signer.sign(options, time, secret);
    }
}
