/*
 * Holds one shared set of Google Mobile Ads and Facebook Audience Network objects for banners,
 * interstitials and rewarded ads. The static adFrom level, set by getInstance(int), decides which
 * network's readiness checks apply. Each load method creates its ad object only when the field is
 * null, then requests a new ad; the callbacks record a load time, post EventBus events or drive
 * the calling activity. The isShow methods combine the SDK's loaded state with a 30-minute
 * freshness window from isReload, and loadRewardedSuccess forwards readiness to one registered
 * listener. checkNetWork runs a background ping loop, and destroy drops every ad reference so the
 * next load starts over.
 */
package com.hw.houwang.activity;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.hw.houwang.BuildConfig;
import com.hw.houwang.utils.AdPreference;
import com.hw.houwang.utils.Utils;
import com.dorvanix.event.AdEvent;
import com.dorvanix.event.StartMainPage;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class AdManager {
    /**
     * Created lazily by getInstance(int) with no locking; getInstance() returns null until that
     * has run once.
     */
    private static AdManager instance;
    private static final String TAG = "AdManager";
    private AdView mGoogleBannerAd;
    @Nullable
    private NativeBannerAd mfbBannerAd;
    private com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private RewardedAd googleRewardedAd;
    private RewardedVideoAd fbRewardedAd;
    private OnRewardedLoadSuccess rewardedLoadListener;
    /**
     * Static and overwritten by every getInstance(int) call, so the most recent caller's level
     * decides for every user of the instance: the isShow checks consult the Facebook objects when
     * it is 3 and the Google objects when it is 1, and loadFacebookBannerAd does nothing unless it
     * is 3.
     */
    private static int adFrom;
    /**
     * Set false when a load starts and true in the matching load callback; only the interstitial
     * flag is read, by loadRewardedSuccess.
     */
    private boolean adRewardedLoadFinish = false;
    private boolean adInterstitialLoadFinish = false;
    /**
     * Milliseconds of the last successful load; 0 means not loaded, which isReload treats as
     * needing a reload.
     */
    private long loadGoogleBannerTime = 0;
    private long loadFbBannerTime = 0;
    private long loadRewardedAdTime = 0;
    private long loadInterstitialAdTime = 0;
    private OnConnectSuccess connectListener;
    /**
     * Counts pings of the current checkNetWork loop and is reset by each call.
     */
    private int checkCount = 0;
    /**
     * Keeps the Facebook banner from issuing a second loadAd while one is already requested. It is
     * cleared when that request loads or fails, and by destroy().
     */
    private boolean isLoadFbBanner = false;

    public interface OnRewardedLoadSuccess {
        void onLoadSuccess();
    }

    /**
     * Compares the stored count for adType against the shared ceiling from AdPreference; with a
     * ceiling of 5, a count of 4 allows a request and 5 refuses it. In this class type 2 is raised
     * on each banner request and lowered on banner failure, and type 1 is raised when a Google
     * interstitial loads.
     */
    public boolean isRequestAd(Context context, int adType) {
        AdPreference adPreference = AdPreference.getInstance(context.getApplicationContext());
        int maxCount = adPreference.getBaseRequestCount();
        int requestCount = adPreference.getRequestCount(adType);
        LogUtil.e("adRequestCount: maxCount " + maxCount + "  requestCount: " + requestCount + "  adType: " + adType);
        return requestCount < maxCount;
    }


    private final String deviceId = "1e76c9e6-65e4-4b2c-9a19-d6d098f348e4";
    private Thread pingThread;
    private volatile boolean isPingSuccess;
    private volatile boolean isStopCheck;

    public interface OnConnectSuccess {
        void onConnectSuccess(boolean isSuccess);
    }

    private AdManager(int levelFrom) {
        adFrom = levelFrom;
    }

    /**
     * Only the first call constructs; later calls return the same object but still overwrite the
     * static adFrom.
     */
    public static AdManager getInstance(int levelFrom) {
        if (instance == null) {
            instance = new AdManager(levelFrom);
        }
        adFrom = levelFrom;
        return instance;
    }

    public static AdManager getInstance() {
        return instance;
    }

    public AdView getmGoogleBannerAd() {
        return mGoogleBannerAd;
    }

    public void setmGoogleBannerAd(AdView mGoogleBannerAd) {
        this.mGoogleBannerAd = mGoogleBannerAd;
    }

    @Nullable
    public NativeBannerAd getMfbBannerAd() {
        return mfbBannerAd;
    }

    public void setMfbBannerAd(@Nullable NativeBannerAd mfbBannerAd) {
        this.mfbBannerAd = mfbBannerAd;
    }

    @NonNull
    public com.google.android.gms.ads.InterstitialAd getGoogleInterstitialAd() {
        return googleInterstitialAd;
    }

    public void setGoogleInterstitialAd(com.google.android.gms.ads.InterstitialAd googleInterstitialAd) {
        this.googleInterstitialAd = googleInterstitialAd;
    }

    public com.facebook.ads.InterstitialAd getFbInterstitialAd() {
        return fbInterstitialAd;
    }

    public void setFbInterstitialAd(com.facebook.ads.InterstitialAd fbInterstitialAd) {
        this.fbInterstitialAd = fbInterstitialAd;
    }

    public RewardedAd getGoogleRewardedAd() {
        return googleRewardedAd;
    }

    public void setGoogleRewardedAd(RewardedAd googleRewardedAd) {
        this.googleRewardedAd = googleRewardedAd;
    }

    public RewardedVideoAd getFbRewardedAd() {
        return fbRewardedAd;
    }

    public void setFbRewardedAd(RewardedVideoAd fbRewardedAd) {
        this.fbRewardedAd = fbRewardedAd;
    }

    public void setRewardedLoadListener(OnRewardedLoadSuccess rewardedLoadListener) {
        this.rewardedLoadListener = rewardedLoadListener;
    }

    /**
     * Acts only at level 3 and returns early while the current banner is still showable. The
     * listener is attached once, when the banner is created, so its callbacks refer to the
     * activity passed on that first call, not to later callers.
     */
    public void loadFacebookBannerAd(final Activity context) {

        if (adFrom != 3) {
            return;
        }
        boolean isShowFBBanner = this.isShowFbBanner();
        if (isShowFBBanner) {
            return;
        }
        // Resetting the time to 0 makes isShowFbBanner report false until the new load completes
        // and stamps a fresh time.
        loadFbBannerTime = 0;
        if (mfbBannerAd == null) {
            mfbBannerAd = new NativeBannerAd(ShadowsocksApplication.app, BuildConfig.FB_BANNER_NATIVE);
            mfbBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    isLoadFbBanner = false;
                    Log.e(TAG, "facebookAd: banner onError " + adError.getErrorCode() + " " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    isLoadFbBanner = false;
                    loadFbBannerTime = System.currentTimeMillis();
                    Log.e(TAG, "facebookAd: banner onAdLoaded");
                    // The identity check ignores a load callback from a banner that has since been
                    // replaced through setMfbBannerAd or dropped by destroy; only MainActivity and
                    // PrepareActivity are told to show it.
                    if (mfbBannerAd != null && mfbBannerAd == ad) {
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).showFbBannerAd();
                        } else if (context instanceof PrepareActivity) {
                            ((PrepareActivity) context).showFbBannerAd();
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (context instanceof MainActivity) {
                        // Clicks are reported, with the current static level, only when the
                        // creating activity is MainActivity.
                        EventBus.getDefault().post(new AdEvent(adFrom));
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }
        // A banner that reaches here is missing, stale or invalidated, so it is loaded again
        // unless a request is already on its way.
        if (!isLoadFbBanner) {
            isLoadFbBanner = true;
            mfbBannerAd.loadAd();
        }
    }

    /**
     * Each call resets the finish flag and time and calls loadAd again, with no guard against a
     * request already in flight; the listener is attached only when the object is first created.
     */
    public void loadFbInterstitialAd(final Activity context) {
        adInterstitialLoadFinish = false;
        loadInterstitialAdTime = 0;
        if (fbInterstitialAd == null) {
            fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, BuildConfig.FB_BANNER_INTERSTITIAL);
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // On error the finish flag stays false and the time stays 0, so
                    // isShowInterstitialAd keeps returning false and no listener is notified.
                    Log.e(TAG, "facebookAd interstitial Ad: onError " + adError.getErrorCode() + " " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adInterstitialLoadFinish = true;
                    loadInterstitialAdTime = System.currentTimeMillis();
                    // Notifies through the shared listener; loadRewardedSuccess only checks the
                    // interstitial flag, which has just been set.
                    loadRewardedSuccess();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e(TAG, "facebookAd interstitial Ad: onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }
        fbInterstitialAd.loadAd();

    }

    /**
     * The listener, set once, keeps the activity of the first call, and what happens on load
     * depends on whether that activity is MainActivity.
     */
    public void loadGoogleInterstitialAd(final Activity context) {
        adInterstitialLoadFinish = false;
        loadInterstitialAdTime = 0;
        if (googleInterstitialAd == null) {

            googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            googleInterstitialAd.setAdUnitId(BuildConfig.ADMOB_UNIT_ID1);
            googleInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    LogUtil.e(TAG, "googleAd interstitial Ad: onAdFailedToLoad");
                    MemberApi.extend_log(context, 21, "", "请求插屏广告失败-" + errorCode);
                    // Failure, leaving the app through a click and closing all post
                    // StartMainPage(true), so a waiting screen can move on whether or not the ad
                    // was seen.
                    EventBus.getDefault().post(new StartMainPage(true));
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    LogUtil.e(TAG, "googleAd interstitial Ad: onAdLeftApplication");
                    MemberApi.extend_log(context, 22, "", "点击插屏广告");
                    EventBus.getDefault().post(new StartMainPage(true));
                }

                @Override
                public void onAdClosed() {
                    LogUtil.e(TAG, "googleAd interstitial Ad: onAdClosed");
                    MemberApi.extend_log(context, 19, "", "点击插屏广告关闭按钮");
                    EventBus.getDefault().post(new StartMainPage(true));
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Type 1 is counted only on a successful load, unlike the banner, which is
                    // counted on each request.
                    AdPreference.getInstance(context.getApplicationContext()).addRequestCount(1);
                    LogUtil.e("googleAd interstitial Ad: onAdLoaded");
                    adInterstitialLoadFinish = true;
                    loadInterstitialAdTime = System.currentTimeMillis();
                    // In MainActivity a loaded interstitial is kept for later and readiness is
                    // reported; in any other activity it is shown at once, unless that activity is
                    // finishing, and StartMainPage(false) is posted.
                    if (context instanceof MainActivity) {
                        loadRewardedSuccess();
                    } else {
                        if (!context.isFinishing()) {
                            googleInterstitialAd.show();
                            EventBus.getDefault().post(new StartMainPage(false));
                        }
                    }
                }
            });
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        googleInterstitialAd.loadAd(adRequest);
    }

    /**
     * The RewardedAd object is made once, but a new load callback is passed with every request.
     */
    public void loadGoogleRewardedAd(final Activity context) {
        adRewardedLoadFinish = false;
        loadRewardedAdTime = 0;
        if (googleRewardedAd == null) {
            googleRewardedAd = new RewardedAd(context,
                    "ca-app-pub-3940256099942544/5224354917");
        }

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                adRewardedLoadFinish = true;
                loadRewardedAdTime = System.currentTimeMillis();
                // loadRewardedSuccess notifies only if an interstitial has already loaded;
                // otherwise this success is kept in the flag and time but nobody is told.
                loadRewardedSuccess();
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // A failure leaves adRewardedLoadFinish false and loadRewardedAdTime 0, so
                // isShowRewardedAd returns false.
                super.onRewardedAdFailedToLoad(errorCode);
            }
        };
        googleRewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    public void loadFbRewardedAd(final Activity context) {
        adRewardedLoadFinish = false;
        loadRewardedAdTime = 0;
        if (fbRewardedAd == null) {
            fbRewardedAd = new RewardedVideoAd(context, BuildConfig.FB_BANNER_REWARED);
            fbRewardedAd.setAdListener(new RewardedVideoAdListener() {

                @Override
                public void onError(Ad ad, AdError error) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // As in the Google path, readiness reaches the listener only when the
                    // interstitial flag is already set.
                    adRewardedLoadFinish = true;
                    loadRewardedAdTime = System.currentTimeMillis();
                    loadRewardedSuccess();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }

                @Override
                public void onRewardedVideoClosed() {

                }

            });
        }
        // Requested on every call, even when an ad from an earlier call is loaded and still
        // unshown.
        fbRewardedAd.loadAd();
    }

    /**
     * Gates on the interstitial flag only, whatever triggered the call, so the listener can fire
     * more than once in one cycle, for example once when the interstitial loads and again when a
     * rewarded ad loads afterwards.
     */
    private void loadRewardedSuccess() {
        if (!adInterstitialLoadFinish) {
            return;
        }
        if (rewardedLoadListener != null) {
            rewardedLoadListener.onLoadSuccess();
        }
    }

    /**
     * @param loadTime 上次加载完成的时间戳,毫秒,0 表示未加载
     * @return 是否超过 30 分钟需要重新加载
     */
    public boolean isReload(long loadTime) {
        if (loadTime == 0) {
            return true;
        }
        // 30 * 60 * 1000 is 1,800,000 ms; a load at time T is still fresh at T + 1,800,000 and
        // stale at T + 1,800,001, since the comparison is strict.
        return System.currentTimeMillis() - loadTime > 30 * 60 * 1000;
    }

    /**
     * 加载横幅谷歌广告
     */
    public AdView loadGoogleAd(final Activity activity) {
        // The view, its listener and its size are set up only once; later calls reuse them and
        // just issue a new request, so the width measured on the first call stays in effect.
        if (mGoogleBannerAd == null) {
            mGoogleBannerAd = new AdView(activity);
            mGoogleBannerAd.setAdUnitId(BuildConfig.ADMOB_UNIT_ID);
            mGoogleBannerAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    MemberApi.extend_log(activity, 21, "", "请求横幅广告失败-" + errorCode);
                    LogUtil.e(TAG, "googleAd banner Ad: onFail");
                    // Undoes the count added in loadGoogleAd when that request fails, so failed
                    // requests do not use up the allowance checked by isRequestAd.
                    AdPreference.getInstance(activity.getApplicationContext()).removeRequestCount(2);

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    MemberApi.extend_log(activity, 17, "", "点击横幅广告");
                    // A click that leaves the app posts AdEvent with the current level.
                    EventBus.getDefault().post(new AdEvent(adFrom));
                    LogUtil.e(TAG, "googleAd banner Ad: onClick");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    LogUtil.e(TAG, "googleAd banner Ad: onOpen");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    loadGoogleBannerTime = System.currentTimeMillis();
                    LogUtil.e(TAG, "googleAd banner Ad: onAdClosed");
                }
            });
            AdSize adSize = getAdSize(activity);
            mGoogleBannerAd.setAdSize(adSize);
        }
        AdRequest adRequest = new AdRequest
                .Builder()
                .build();
        mGoogleBannerAd.loadAd(adRequest);
        // Counted per request, before the outcome is known; the failure callback reverses it.
        AdPreference.getInstance(activity.getApplicationContext()).addRequestCount(2);
        return mGoogleBannerAd;
    }

    private AdSize getAdSize(Activity activity) {
        // Determine the screen width to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Width in pixels divided by density gives dp; for example 1080 px at density 2.625 is
        // 411.43, truncated to 411 by the int cast below.
        float adWidthPixels = outMetrics.widthPixels;

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(activity,
                (int) (adWidthPixels / density));
    }

    /**
     * 是否重新加载谷歌横幅广告
     */
    public boolean isReloadGoogleBanner() {
        // loadGoogleBannerTime is set when the banner loads, so a fresh banner is kept.
        if (loadGoogleBannerTime == 0) {
            return true;
        }
        // Past the zero case, true once more than 30 minutes have passed since the banner last
        // loaded.
        return isReload(loadGoogleBannerTime);
    }

    public boolean isShowFbBanner() {
        // All four must hold: a banner object exists, the SDK reports it loaded, it is not
        // invalidated, and it loaded within the last 30 minutes, which a reset time of 0 fails.
        return getMfbBannerAd() != null && getMfbBannerAd().isAdLoaded() && !getMfbBannerAd().isAdInvalidated() && !isReload(loadFbBannerTime);
    }

    /**
     * Any level other than 1 or 3 yields false; the Google check has no invalidation test, only
     * isLoaded and the freshness window.
     */
    public boolean isShowRewardedAd() {
        if (adFrom == 3) {
            return getFbRewardedAd() != null && getFbRewardedAd().isAdLoaded() && !getFbRewardedAd().isAdInvalidated() && !isReload(loadRewardedAdTime);
        } else if (adFrom == 1) {
            return getGoogleRewardedAd() != null && getGoogleRewardedAd().isLoaded() && !isReload(loadRewardedAdTime);
        }
        return false;
    }

    /**
     * Same rule as isShowRewardedAd, applied to the interstitial objects and
     * loadInterstitialAdTime.
     */
    public boolean isShowInterstitialAd() {
        if (adFrom == 3) {
            return getFbInterstitialAd() != null && getFbInterstitialAd().isAdLoaded() && !getFbInterstitialAd().isAdInvalidated() && !isReload(loadInterstitialAdTime);
        } else if (adFrom == 1) {
            return getGoogleInterstitialAd() != null && getGoogleInterstitialAd().isLoaded() && !isReload(loadInterstitialAdTime);
        }
        return false;
    }

    /**
     * Each call starts a new thread. The flags are volatile fields shared with that thread, and no
     * earlier thread is stopped, so overlapping calls share the same counters.
     */
    public void checkNetWork(OnConnectSuccess successListener) {
        // Kept on the instance as well, but the thread calls the captured parameter.
        connectListener = successListener;
        isPingSuccess = false;
        checkCount = 0;
        isStopCheck = false;
        // The listener runs on this background thread, not the main thread, so a listener that
        // touches views must switch threads itself.
        pingThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Ping every 2 seconds, at most 20 times, until success or stopCheck()
                while (!isPingSuccess) {
                    checkCount++;
                    isPingSuccess = Utils.ping();
                    Log.e("TAG", "facebookAd ping result: " + isPingSuccess + "  " + checkCount);
                    // Ends after success, after the 20th ping, or once stopCheck is seen, calling
                    // the listener at most once with the last ping result; with every ping failing
                    // the loop sleeps 19 times, about 38 seconds plus ping time.
                    if (isPingSuccess || checkCount >= 20 || isStopCheck) {
                        if (successListener != null) {
                            successListener.onConnectSuccess(isPingSuccess);
                        }
                        return;
                    }
                    // An interrupted sleep is swallowed and the loop simply pings again.
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {

                    }

                }

            }

        });
        pingThread.start();
    }

    public void stopCheck() {
        // Seen only when the running thread next finishes a ping; the listener is still called,
        // with that ping's result.
        isStopCheck = true;
    }


    /**
     * Shows only a loaded rewarded ad; the callbacks take no action, so adRewardedLoadFinish and
     * loadRewardedAdTime keep their values after the ad is shown or closed.
     */
    public void showGoogleRewardedAd(final MainActivity context) {

        if (getGoogleRewardedAd() != null && getGoogleRewardedAd().isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                }

                @Override
                public void onRewardedAdClosed() {
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {

                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    super.onRewardedAdFailedToShow(errorCode);
                }
            };
            getGoogleRewardedAd().show(context, adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

    /**
     * Does nothing when the interstitial is missing or not yet loaded.
     */
    public void showGoogleInterstitialAd() {
        if (getGoogleInterstitialAd() != null && getGoogleInterstitialAd().isLoaded()) {
            getGoogleInterstitialAd().show();
        }
    }

    public void showFbRewardedAd() {

        if (getFbRewardedAd() != null && getFbRewardedAd().isAdLoaded()) {
            // An invalidated rewarded ad is reloaded instead of shown; this reload does not reset
            // adRewardedLoadFinish or loadRewardedAdTime, and the listener attached at creation
            // handles its result.
            if (getFbRewardedAd().isAdInvalidated()) {
                Log.e(TAG, "facebook rewared ad invalidated");
                getFbRewardedAd().loadAd();
            } else {
                getFbRewardedAd().show();
            }
        }
    }

    public void showFbInterstitialAd() {

        if (getFbInterstitialAd() != null && getFbInterstitialAd().isAdLoaded()) {
            // An invalidated interstitial is neither shown nor reloaded here.
            if (getFbInterstitialAd().isAdInvalidated()) {
                return;
            } else {
                getFbInterstitialAd().show();
            }
        }
    }

    /**
     * Drops the references without calling any SDK destroy method. The next load call creates
     * fresh ad objects with new listeners and may load the banner again.
     */
    public void destroy() {
        // The other load flags and the load timestamps keep their values; the isShow checks still
        // return false because the objects are null. A running checkNetWork thread keeps going.
        isLoadFbBanner = false;
        googleRewardedAd = null;
        fbRewardedAd = null;
        googleInterstitialAd = null;
        fbInterstitialAd = null;
        mGoogleBannerAd = null;
        mfbBannerAd = null;
    }

    private void addTestDevice() {
        new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("64D7FC7986BEB891A50FE41924A99422", "6ea4dd27-5ef8-4870-807c-791980f59d8e", "44cad115-dd75-470c-8d09-26817528ca6a"));
    }
}
