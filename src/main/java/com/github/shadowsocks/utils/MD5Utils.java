/*
 * Computes lowercase hex MD5 digests, and request signatures made by hashing the text with a key
 * appended.
 */
package com.github.shadowsocks.utils;

import com.hw.houwang.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 小写十六进制 MD5 (UTF-8)
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff makes the byte unsigned, so -1 prints as "ff". Each byte gives two
                // digits, 32 in total.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sign(String src) {
        return sign(src, BuildConfig.MD5_KEY);
    }

    public static String sign(String src, String key) {
        // The key is appended with no separator, so sign("ab", "c") equals sign("a", "bc").
        return md5(src + key);
    }
}
