package com.alibaba.alink.auth;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class HexAesCrypto {
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    public static String stringToHex(String paramString)
    {
        return bytesToHex(paramString.getBytes());
    }

    public static String encrypt(String paramString1, String paramString2)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        return bytesToHex(aesEncrypt(deriveKey(paramString1.getBytes()), paramString2.getBytes()));
    }

    public static String bytesToHex(byte[] paramArrayOfByte)
    {
        if (paramArrayOfByte != null) {
            StringBuffer localStringBuffer = new StringBuffer(2 * paramArrayOfByte.length);
            for (int i = 0; ; i++) {
                if (i >= paramArrayOfByte.length)
                    return localStringBuffer.toString();
                appendHexByte(localStringBuffer, paramArrayOfByte[i]);
            }
        }
        return "";
    }

    private static void appendHexByte(StringBuffer paramStringBuffer, byte paramByte)
    {
        paramStringBuffer.append("0123456789ABCDEF".charAt(0xF & paramByte >> 4)).append("0123456789ABCDEF".charAt(paramByte & 0xF));
    }

    private static byte[] aesEncrypt(byte[] key, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        javax.crypto.Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        cipher.init(1, spec);

        return cipher.doFinal(data);
    }

    public static String hexToString(String s)
    {
        return new String(hexToBytes(s));
    }

    public static String decrypt(String paramString1, String paramString2)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        return new String(aesDecrypt(deriveKey(paramString1.getBytes()), hexToBytes(paramString2)));
    }

    // Derives a 128-bit AES key from the seed bytes: the first half of their SHA-256 (the same on every platform)
    private static byte[] deriveKey(byte[] key) throws NoSuchAlgorithmException, NoSuchProviderException {
        return java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256").digest(key), 16);
    }

    private static byte[] aesDecrypt(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec localSecretKeySpec = new SecretKeySpec(key, "AES");
        Cipher localCipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        localCipher.init(2, localSecretKeySpec);
        return localCipher.doFinal(data);
    }

    public static byte[] hexToBytes(String s)
    {
        byte[] arrayOfByte = new byte[s.length() / 2];
        for (int i = 0; ; i++) {
            if (i >= arrayOfByte.length)
                return arrayOfByte;
            arrayOfByte[i] = Integer.valueOf(s.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
    }
}
