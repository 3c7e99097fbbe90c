/*
 * Converts between strings, bytes and uppercase hex, and encrypts or decrypts text with AES in ECB
 * mode under a key derived from a seed string. The ciphertext is returned and accepted as hex.
 * encrypt and decrypt are inverses when given the same seed, while stringToHex and hexToString are
 * plain encodings with no key. String-to-byte conversions use the platform default charset.
 */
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

    public static String stringToHex(String text)
    {
        return bytesToHex(text.getBytes());
    }

    public static String encrypt(String seed, String text)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        return bytesToHex(aesEncrypt(deriveKey(seed.getBytes()), text.getBytes()));
    }

    public static String bytesToHex(byte[] bytes)
    {
        // A null array yields the empty string, as does an empty one; otherwise each byte becomes
        // two digits, so the result is twice the byte count.
        if (bytes != null) {
            StringBuffer hex = new StringBuffer(2 * bytes.length);
            for (int i = 0; ; i++) {
                if (i >= bytes.length)
                    return hex.toString();
                appendHexByte(hex, bytes[i]);
            }
        }
        return "";
    }

    private static void appendHexByte(StringBuffer hex, byte b)
    {
        // Shift binds tighter than &, so the high digit is 0xF & (b >> 4); for b = -1 both digits
        // are 15, giving "FF", and 0x3C gives "3C".
        hex.append(HEX_DIGITS.charAt(0xF & b >> 4)).append(HEX_DIGITS.charAt(b & 0xF));
    }

    private static byte[] aesEncrypt(byte[] key, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        // aesDecrypt names the same transformation string, which decrypt relies on to reverse this
        // step.
        Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        cipher.init(Cipher.ENCRYPT_MODE, spec);

        return cipher.doFinal(data);
    }

    public static String hexToString(String s)
    {
        return new String(hexToBytes(s));
    }

    public static String decrypt(String seed, String hex)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        return new String(aesDecrypt(deriveKey(seed.getBytes()), hexToBytes(hex)));
    }

    // Derives a 128-bit AES key from the seed bytes: the first half of their SHA-256 (the same on every platform)
    private static byte[] deriveKey(byte[] key) throws NoSuchAlgorithmException, NoSuchProviderException {
        return java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256").digest(key), 16);
    }

    private static byte[] aesDecrypt(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        cipher.init(Cipher.DECRYPT_MODE, spec);
        return cipher.doFinal(data);
    }

    public static byte[] hexToBytes(String s)
    {
        // Odd-length input drops its last character, since the length is halved with integer
        // division; lowercase digits parse as well.
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; ; i++) {
            if (i >= bytes.length)
                return bytes;
            // Values above 127 wrap into negative bytes: "FF" parses to 255 and byteValue gives
            // -1.
            bytes[i] = Integer.valueOf(s.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
    }
}
