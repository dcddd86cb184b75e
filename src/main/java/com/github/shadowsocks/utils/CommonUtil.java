/*
 * Emptiness check: true for null or length zero, so whitespace counts as non-empty.
 */
package com.github.shadowsocks.utils;

public class CommonUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
