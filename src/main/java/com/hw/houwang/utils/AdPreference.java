/*
 * Stores ad-related state in one private SharedPreferences file named by the AdPage constant. That
 * state covers the fields of a single AdPageData, the banner and start ad types, a set of behavior
 * records, a base request count and per-type daily request counters. One process-wide instance is
 * built lazily, and every method reopens the same file, so all methods read and write the same set
 * of keys. Writes use apply(), so they are visible in memory at once and reach disk later. Daily
 * counters are kept as "date|count" strings; getCacheData splits them, and updateRequestCount and
 * getRequestCount compare the date part with the current formatted date.
 */
package com.hw.houwang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.github.shadowsocks.utils.LogUtil;
import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.bean.AdPageData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AdPreference {
    private static final String AdPage = "AdPage";
    private static final String ID_KEY = "id";
    private static final String PIC_URL_KEY = "picUrl";
    private static final String LINK_URL_KEY = "linkUrl";
    private static final String DISPLAY_SECOND_KEY = "displaySecond";
    private static final String UPDATE_TIME_KEY = "updateTime";
    private static final String ACT_TYPE_KEY = "actType";
    private static final String TITLE_KEY = "title";
    private static final String CONTENT_KEY = "content";
    private static final String AD_TYPE_BANNER_KEY = "adTypeOfBanner";
    private static final String AD_TYPE_START_KEY = "adTypeOfStart";
    private static final String AD_BEHAVIOR_KEY = "adBehavior";
    private static final String AD_REQUEST_COUNT = "REQUEST_COUNT";
    private static final String AD_BANNER_REQUEST_COUNT = "BANNER_REQUEST_COUNT";
    private static final String AD_INTERSTITIAL_REQUEST_COUNT = "INTERSTITIAL_REQUEST_COUNT";

    /**
     * Static, and set only by the constructor; getInstance always passes the application context,
     * so no activity is kept alive by it.
     */
    private static Context mContext;
    private static AdPreference adPreference = null;

    private AdPreference(Context context) {
        mContext = context;
    }

    /**
     * Double-checked creation: only the first caller's context is used, and contexts passed on
     * later calls are ignored.
     */
    public static AdPreference getInstance(Context context) {
        if (adPreference == null) {
            synchronized (AdPreference.class) {
                if (adPreference == null) {
                    adPreference = new AdPreference(context.getApplicationContext());
                }
            }
        }
        return adPreference;
    }

    /**
     * 保存广告页数据
     *
     * @param adPage
     */
    public void saveAdPage(AdPageData adPage) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only non-zero ints and non-empty strings are written, and skipped fields keep whatever
        // an earlier save stored, so a save merges into old data rather than replacing it. For
        // example, saving a page whose title is "" leaves the previous title in place; call
        // clearAd first to drop old fields.
        if (adPage.getId() != 0) {
            editor.putInt(ID_KEY, adPage.getId());
        }
        if (adPage.getImg_url() != null && !adPage.getImg_url().equals("")) {
            editor.putString(PIC_URL_KEY, adPage.getImg_url());
        }
        if (adPage.getJump_url() != null && !adPage.getJump_url().equals("")) {
            editor.putString(LINK_URL_KEY, adPage.getJump_url());
        }
        if (adPage.getCountdown() != 0) {
            editor.putInt(DISPLAY_SECOND_KEY, adPage.getCountdown());
        }
        if (adPage.getUpdated_at() != null && !adPage.getUpdated_at().equals("")) {
            editor.putString(UPDATE_TIME_KEY, adPage.getUpdated_at());
        }
        if (adPage.getAct_type() != 0) {
            editor.putInt(ACT_TYPE_KEY, adPage.getAct_type());
        }
        if (adPage.getTitle() != null && !adPage.getTitle().equals("")) {
            editor.putString(TITLE_KEY, adPage.getTitle());
        }
        if (adPage.getContent() != null && !adPage.getContent().equals("")) {
            editor.putString(CONTENT_KEY, adPage.getContent());
        }
        editor.apply();
    }

    /**
     * 获取广告页面信息
     *
     * @return
     */
    public AdPageData getAdPage() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE);
        // Missing keys read back as 0 or "", the same values saveAdPage skips, so a never-saved
        // page comes back with id 0 and non-null empty strings.
        AdPageData adPage = new AdPageData();
        adPage.setId(sharedPreferences.getInt(ID_KEY, 0));
        adPage.setImg_url(sharedPreferences.getString(PIC_URL_KEY, ""));
        adPage.setJump_url(sharedPreferences.getString(LINK_URL_KEY, ""));
        adPage.setCountdown(sharedPreferences.getInt(DISPLAY_SECOND_KEY, 0));
        adPage.setUpdated_at(sharedPreferences.getString(UPDATE_TIME_KEY, ""));
        adPage.setAct_type(sharedPreferences.getInt(ACT_TYPE_KEY, 0));
        adPage.setTitle(sharedPreferences.getString(TITLE_KEY, ""));
        adPage.setContent(sharedPreferences.getString(CONTENT_KEY, ""));
        return adPage;
    }

    /**
     * 清除广告页面信息
     */
    public void clearAd() {
        // clear() empties the whole shared file: the ad types, behavior records and request
        // counters are lost along with the page fields.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 保存Banner广告类型
     *
     * @param adType
     */
    public void saveAdTypeOfBanner(int adType) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE).edit();
        editor.putInt(AD_TYPE_BANNER_KEY, adType);
        editor.apply();
    }

    /**
     * 获取Banner广告类型, 为-1表示未保存
     *
     * @return
     */
    public int getAdTypeOfBanner() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE);
        // The -1 default tells "never saved" apart from every stored type, including 0.
        return sharedPreferences.getInt(AD_TYPE_BANNER_KEY, -1);
    }

    /**
     * 保存启动页广告类型
     *
     * @param adType
     */
    public void saveAdTypeOfStart(int adType) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE).edit();
        editor.putInt(AD_TYPE_START_KEY, adType);
        editor.apply();
    }

    /**
     * 获取启动页广告类型, 为-1表示未保存
     *
     * @return
     */
    public int getAdTypeOfStart() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(AD_TYPE_START_KEY, -1);
    }

    /**
     * 保存广告页行为数据
     *
     * @param id
     * @param type
     * @param time
     */
    public void saveAdBehaviorReport(int id, int type, String time) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The set returned by getStringSet must not be modified in place, so the edit below works
        // on a copy and puts that back.
        Set<String> set = new HashSet<>(sharedPreferences.getStringSet(AD_BEHAVIOR_KEY, new HashSet<String>()));
        // Finds the first record for this ad. Matching on id plus "|" keeps id 5 from matching a
        // record such as "51|...".
        String adId = null;
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            if (s.startsWith(id + "|")) {
                adId = s;
                break;
            }
        }
        String adStr;
        // A new ad gets "id|type|time", and each later report appends ",time" to its record. For
        // example, (5, 2, "t1") stores "5|2|t1", then (5, 3, "t2") turns it into "5|2|t1,t2"; the
        // type of later calls is not stored.
        if (adId != null) {
            set.remove(adId);
            adStr = adId + "," + time;
        } else {
            adStr = id + "|" + type + "|" + time;
        }
        set.add(adStr);
        editor.putStringSet(AD_BEHAVIOR_KEY, set);
        editor.apply();
    }

    /**
     * 获取广告页行为数据
     *
     * @return
     */
    public Set<String> getAdBehaviorReport() {
        // Returns null when nothing has been saved. The set comes straight from SharedPreferences,
        // so callers should copy it before changing it.
        return mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE).getStringSet(AD_BEHAVIOR_KEY, null);
    }

    /**
     * 清除广告行为数据
     */
    public void clearBehaviorReport() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE).edit();
        // Removes only the behavior records; page fields, ad types and counters stay.
        editor.remove(AD_BEHAVIOR_KEY);
        editor.apply();
    }

    /**
     * 获取广告页请求次数
     *
     * @return
     */
    public int getBaseRequestCount() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE);
        // Not tied to a date, unlike the per-type daily counters; defaults to 0.
        return sharedPreferences.getInt(AD_REQUEST_COUNT, 0);
    }

    /**
     * 保存广告页请求次数
     *
     * @param count
     */
    public void saveBaseRequestCount(int count) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(AD_REQUEST_COUNT, count).apply();
    }

    /**
     * 今天的请求次数自增
     *
     * @param type 请求类型 1 插屏广告
     *             2 Banner广告
     */
    public void addRequestCount(int type) {
        // Only types 1 and 2 are stored; for any other type the count is computed but nothing is
        // written.
        updateRequestCount(type, true);
    }

    public void removeRequestCount(int type) {
        updateRequestCount(type, false);
    }

    /**
     * On the same day the stored count moves by one and never drops below 0; otherwise it restarts
     * at 1 whatever flag is. Example: with today D and stored "D|3", add gives "D|4" and remove
     * gives "D|2"; stored "D|0" with remove gives -1, clamped to 0. A record from another day, a
     * missing record or an unparseable count all lead to "D|1".
     */
    private void updateRequestCount(int type, boolean flag) {
        String date = StringUtils.getFormatCurrentDate();
        String[] strs = getCacheData(type);
        int count = 1;
        if (strs != null && strs.length == 2 && date.equals(strs[0])) {// 当两者为同一天时累加请求次数
            try {
                if (flag) {
                    count = Integer.parseInt(strs[1]) + 1;
                } else {
                    count = Integer.parseInt(strs[1]) - 1;
                }
                if (count < 0) count = 0;
                LogUtil.e("adRequest count: " + strs[1] + "  " + count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String tempStr = date + "|" + count;
        LogUtil.e("adRequest requestCount: update " + tempStr);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE).edit();
        // For types other than 1 and 2 nothing is put, although apply() still runs.
        if (type == 1) { // 插屏广告
            editor.putString(AD_INTERSTITIAL_REQUEST_COUNT, tempStr);
        } else if (type == 2) { // Banner广告
            editor.putString(AD_BANNER_REQUEST_COUNT, tempStr);
        }
        editor.apply();
        LogUtil.e("adRequest save count: " + sharedPreferences.getString(AD_BANNER_REQUEST_COUNT, null));
    }

    /**
     * 获取今天的请求次数
     *
     * @return
     */
    public int getRequestCount(int type) {
        // Returns 0 for no record, a malformed record, a record from another day or an unparseable
        // count. Example: stored "D|4" gives 4 while today is D and 0 the next day, without the
        // stored value being rewritten.
        String date = StringUtils.getFormatCurrentDate();
        String[] strings = getCacheData(type);
        if (strings == null || strings.length != 2) {
            return 0;
        }
        LogUtil.e("adRequest get save count: " + strings[0] + "  " + strings[1]);
        try {
            return date.equals(strings[0]) ? Integer.parseInt(strings[1]) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @NotNull
    private String[] getCacheData(int type) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(AdPage, Context.MODE_PRIVATE);
        String res = null;
        if (type == 1) { // 插屏广告
            res = sharedPreferences.getString(AD_INTERSTITIAL_REQUEST_COUNT, null);
        } else if (type == 2) { // Banner广告
            res = sharedPreferences.getString(AD_BANNER_REQUEST_COUNT, null);
        }
        String[] strings = new String[0];
        if (!TextUtils.isEmpty(res) && res.contains("|")) {
            strings = res.split("\\|");
        }
        return strings;
    }
}
