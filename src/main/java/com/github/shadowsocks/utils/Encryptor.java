/*
 * Decrypts Base64 AES-CBC text into a UTF-8 string, deriving a 16-byte key and IV from plain
 * strings.
 */
package com.github.shadowsocks.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 节点字段解密: AES/CBC/PKCS5Padding, 密文为 Base64
 */
public class Encryptor {

    /**
     * key 与 iv 取 UTF-8 字节放入 16 字节数组 (不足补 0, 超出截断); 失败返回 null
     */
    public static String decrypt(String key, String iv, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes16(key), "AES"), new IvParameterSpec(bytes16(iv)));
            // Bad Base64, a wrong key or bad padding all end in the catch.
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            VayLog.e("Encryptor", "decrypt", e);
            return null;
        }
    }

    /**
     * Example: "abc" gives 3 bytes followed by 13 zero bytes, and a 20-byte input keeps only its
     * first 16. Non-ASCII characters take several UTF-8 bytes, so the cut can fall inside one. A
     * null string throws here, and decrypt turns that into null.
     */
    private static byte[] bytes16(String s) {
        byte[] src = s.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[16];
        System.arraycopy(src, 0, out, 0, Math.min(src.length, 16));
        return out;
    }
}
