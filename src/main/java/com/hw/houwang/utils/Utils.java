/*
 * Static helpers, mostly independent of each other. adFileExists reads the saved ad page from
 * AdPreference to find its cached image. The others take the last path segment of a URL, delete
 * files recursively, compare two timestamps, open a link in an external app, run a blocking
 * reachability request through HttpSend's OkHttpClient, and look for an active tun0 network
 * interface.
 */
package com.hw.houwang.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.github.shadowsocks.utils.MD5Utils;
import com.hw.houwang.http.HttpSend;

import java.io.File;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {


    public static String getImageName(String url) {
        if (url == null || url.equals("")) {
            return "";
        }
        // Returns the text after the last '/'. "a/b/c.png" gives "c.png", and because split drops
        // trailing empty strings, "a/b/" gives "b".
        String[] strings = url.split("/");
        return strings[strings.length - 1];
    }


    /**
     * 删除文件
     *
     * @param filePath  文件路径
     */
    public static void deleteFile(String filePath) {
        deleteFile(new File(filePath));
    }
    /**
     *
     * 递归删除文件
     *
     */
    public static void deleteFile(File mFile) {
        try {
            // Children are deleted before their parent directory, so each directory is already
            // empty when delete() is called. A directory passed in directly is emptied but not
            // itself deleted. Errors are swallowed.
            if (mFile.isDirectory()) {
                File[] files = mFile.listFiles();
                for (File file : files) {
                    deleteFile(file);
                    file.delete();
                }
            } else {
                mFile.delete();
            }
        } catch (Exception e) {
        }
    }
    /**
     * 比较时间，time在otherTime时间之前，返回-1
     *               time在otherTime时间之后时，返回1
     *               time和otherTime时间相同时，返回0
     * @param time 要比较的时间
     * @param otherTime 和要比较的时间
     * @return -2为失败
     */
    public static int compareTime(String time, String otherTime) {
        // A new SimpleDateFormat per call, since the class is not thread-safe; both strings must
        // match this pattern, or the result is -2.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = sdf.parse(time);
            Date date2 = sdf.parse(otherTime);
            return date1.compareTo(date2);
        } catch (ParseException e) {
            e.printStackTrace();
            return -2;
        }
    }

    /**
     * 判断广告图片是否存在
     * @param context
     * @return 返回结果
     */
    public static boolean adFileExists(Context context) {
        // The cached image file is named by the MD5 of the saved page's image URL and sits in the
        // "Ad" folder under the external cache directory.
        String fileName = MD5Utils.md5(AdPreference.getInstance(context.getApplicationContext())
                .getAdPage().getImg_url());
        String dirName = context.getExternalCacheDir() + "/Ad/";
        String filePath = dirName + fileName;
        File file = new File(filePath);
        return file.exists();
    }


    /**
     * 通过默认浏览器打开网页
     * @param context 上下文
     * @param linkUrl 网页链接
     */
    public static void openWebForDefaultBrowser(Context context, String linkUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(linkUrl));
        // ACTION_VIEW lets the system pick the handling app; if none exists,
        // ActivityNotFoundException reaches the caller.
        context.startActivity(intent);
    }

    /**
     * 检测能否访问 www.google.com
     */
    public final static boolean ping() {
        boolean res = false;
        try {
            final Call call = HttpSend.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder()
                            .url("http://www.google.com")
                            .get()
                            .build());
            // execute() blocks the calling thread, so on Android this must run off the main
            // thread. Only status 200 counts as reachable, and any exception gives false.
            Response response = call.execute();
            Log.e("TAG","code: "+response.code());
            if (response!=null&&response.code()==200){
                res = true;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean isConnectVpn() {
        List<String> nifs = new ArrayList<String>();
        try {
            // Collects the names of interfaces that are up and returns true only when one is named
            // exactly tun0. An exception keeps the names gathered so far.
            List<NetworkInterface> ifaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface iface : ifaces) {
                if (iface.isUp()) {
                    nifs.add(iface.getName());
                }
            }
        } catch (Exception e) {
        }

        return nifs.contains("tun0");
    }
}
