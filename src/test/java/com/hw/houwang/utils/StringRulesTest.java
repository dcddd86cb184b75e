/*
 * Pins the shared helpers for signed request parameters, date comparison and formatting, and
 * checks that NodeInfoData parsed by Gson can still be Java-serialized.
 */
package com.hw.houwang.utils;

import com.github.shadowsocks.utils.MD5Utils;
import com.github.shadowsocks.utils.StringUtils;
import com.google.gson.Gson;
import com.hw.houwang.bean.NodeInfoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shared rules the requests rest on: the signed parameter text, the date helpers and the node data. */
@RunWith(RobolectricTestRunner.class)
public class StringRulesTest {

    @Test
    public void paramSrcAndSign() {
        // getParamSrc joins key=value pairs with '&' in the map's iteration order, so a TreeMap
        // sorts them ("app_name" before "platform") and an empty map gives "". The digests are
        // fixed expectations, so any change to order, separators or the sign key breaks them.
        Map<String, Object> treeMap = new TreeMap<>();
        treeMap.put("platform", 1);
        treeMap.put("app_name", "houwang");
        String src = StringUtils.getParamSrc(treeMap);
        assertEquals("app_name=houwang&platform=1", src);
        assertEquals("a216695d65fef2c14d6c4468395e212f", MD5Utils.sign(src));

        Map<String, Object> infoMap = new LinkedHashMap<>();
        infoMap.put("a", 1);
        infoMap.put("b", "x");
        assertEquals("a=1&b=x", StringUtils.getParamSrc(infoMap));
        assertEquals("05d934b4e0bcadeb7a6965948ea9f206", MD5Utils.sign("a=1&b=x", "k"));
        assertEquals("", StringUtils.getParamSrc(new TreeMap<>()));
    }

    @Test
    public void expiryAndDates() throws Exception {
        // isExpire is true when the first time is at or after the second; an equal time counts as
        // expired, and an empty second argument gives false.
        assertTrue(StringUtils.isExpire("2024-05-01 10:00:00", "2024-05-01 10:00:00"));
        assertTrue(StringUtils.isExpire("2024-05-01 10:00:01", "2024-05-01 10:00:00"));
        assertFalse(StringUtils.isExpire("2024-05-01 09:59:59", "2024-05-01 10:00:00"));
        assertFalse(StringUtils.isExpire("2024-05-01 10:00:00", ""));

        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 09:08:07");
        assertEquals("2024-05-01", StringUtils.getDate2String(date));
        assertEquals("2024-05-01 09:08:07", StringUtils.getDateString(date));
        // 90 500 ms gives 90, so the difference is cut down to whole seconds.
        assertEquals(90, StringUtils.calDateDifferent(date.getTime(), date.getTime() + 90_500));
        assertTrue(StringUtils.isToday(StringUtils.getDateString(new Date())));
        assertFalse(StringUtils.isToday("2024-05-01 09:08:07"));
    }

    @Test
    public void nodeInfoDataSerializesWithItsNodes() throws Exception {
        NodeInfoData data = new Gson().fromJson("{\"node_info\":[{\"server_id\":11,\"server_port\":\"8388\"}]}", NodeInfoData.class);
        // Passes only if writeObject does not throw, meaning every object reachable from the
        // parsed data, including its node list, is Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(data);
    }
}
