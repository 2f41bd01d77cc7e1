/*
 * A static helper that turns a string into its MD5 digest written as hexadecimal text.
 */
package com.zalvolio.wyh.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class MD5Util {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private MD5Util() {
    }

    /**
     * 获取字符串的MD5值（32位小写十六进制）
     *
     * @param str 原字符串，按UTF-8编码
     * @return MD5值
     */
    public static String getMD5String(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(str.getBytes(StandardCharsets.UTF_8));
            // Each of the 16 digest bytes becomes two hex characters, which gives the 32-character
            // result.
            char[] chars = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The & 0x0f mask is needed because bytes are signed. For byte 0xAB (-85), >> 4
                // gives -6, and masking gives 10, which maps to 'a'. The low nibble, 0xB, gives
                // 'b'.
                chars[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                chars[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            // 每个Java平台都必须提供MD5
            throw new IllegalStateException(e);
        }
    }
}
