/*
 * String, date and intent helpers: request parameter strings, cent-to-yuan conversion, date
 * formatting and comparison, and opening a URL in a browser.
 */
package com.github.shadowsocks.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class StringUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 按 map 的顺序拼成 key=value&key=value, 既是签名原文也是请求体
     */
    public static String getParamSrc(Map<String, Object> map) {
        // The map's iteration order fixes the output, so a LinkedHashMap keeps insertion order.
        // Values use toString without URL encoding, so null prints "null". Example: {a=1, b=x}
        // gives "a=1&b=x".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * 分转元 (整数元)
     */
    public static String fenToYuan(String fen) {
        try {
            // Integer division truncates toward zero: "199" gives "1" and "-150" gives "-1". Null
            // or non-numeric text gives "0".
            return String.valueOf(Long.parseLong(fen.trim()) / 100);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 两个时间相差的秒数
     */
    public static long calDateDifferent(long start, long end) {
        // Expects milliseconds and truncates toward zero, so 1500 gives 1.
        return (end - start) / 1000;
    }

    public static String getDateString(Date date) {
        // A new formatter is built per call, so no formatter is shared between threads.
        return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(date);
    }

    public static String getDate2String(Date date) {
        return new SimpleDateFormat(DATE, Locale.getDefault()).format(date);
    }

    public static String getFormatCurrentDate() {
        return getDate2String(new Date());
    }

    /**
     * date 为 yyyy-MM-dd HH:mm:ss
     */
    public static boolean isToday(String date) {
        // Matches when the string starts with today's yyyy-MM-dd in the default locale; null gives
        // false.
        return date != null && date.startsWith(getFormatCurrentDate());
    }

    /**
     * now 到达 expiredAt 即过期 (yyyy-MM-dd HH:mm:ss)
     */
    public static boolean isExpire(String now, String expiredAt) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME, Locale.getDefault());
        try {
            // Equal times count as expired. If either string fails to parse, the result is false,
            // meaning not expired.
            return !sdf.parse(now).before(sdf.parse(expiredAt));
        } catch (ParseException e) {
            return false;
        }
    }

    public static void jumpToBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context start it. If no app can handle the URL,
        // startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
