/*
 * Both methods are synchronized on the store, so OkHttp threads that save and read at the same
 * time never interleave their changes to a host's list.
 */
package com.hw.houwang.http.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 按 host 保存在内存中的 cookie，进程结束即丢失
 */
public class MemoryCookieStore {
    /**
     * Keyed by the exact request host, so a cookie saved from one host is never looked up for
     * another host, even when its domain attribute covers both.
     */
    private final Map<String, List<Cookie>> allCookies = new HashMap<>();

    public synchronized void add(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> oldCookies = allCookies.get(url.host());
        if (oldCookies == null) {
            oldCookies = new ArrayList<>();
            // The host entry is created even when the incoming list is empty.
            allCookies.put(url.host(), oldCookies);
        }
        for (Cookie newCookie : cookies) {
            // 同名、同域、同路径的旧 cookie 被替换
            Iterator<Cookie> it = oldCookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(newCookie.name()) && old.domain().equals(newCookie.domain())
                        && old.path().equals(newCookie.path())) {
                    it.remove();
                }
            }
            // Removing before appending keeps at most one cookie per name, domain and path; a
            // newer cookie whose expiry has already passed is still stored, then dropped by the
            // next get.
            oldCookies.add(newCookie);
        }
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> cookies = allCookies.get(url.host());
        if (cookies != null) {
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                // Expired cookies are purged while reading; one whose expiresAt is a second in the
                // past is removed and not returned.
                if (cookie.expiresAt() < System.currentTimeMillis()) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
