/*
 * Splash screen that restores saved start-up state, picks one start-up ad path and then hands off
 * to MainActivity. onCreate first reads or creates the stored device id and install time, and
 * copies the first profile and account into ShadowsocksApplication's static fields. It then reads
 * adType from AdPreference: 1 loads a Google interstitial and listens on EventBus for
 * StartMainPage, 3 requests a Facebook native banner that showFbBannerAd renders, and 2 opens
 * AdPageActivity if a local ad file exists. One Handler carries the delayed hand-off. onDestroy,
 * or a StartMainPage without closeAd, clears it so the timed jump does not fire.
 */
package com.hw.houwang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.utils.AppUtil;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.LogUtil;
import com.github.shadowsocks.utils.SharedPreferencesUtils;
import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.R;
import com.hw.houwang.base.BaseActivity;
import com.hw.houwang.bean.Account;
import com.hw.houwang.utils.AdPreference;
import com.hw.houwang.utils.Utils;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.dorvanix.event.StartMainPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 准备页
 */
public class PrepareActivity extends BaseActivity {
    private static final String TAG = "PrepareActivity";
    /**
     * Created while the activity is constructed, so it posts to the main thread; the delayed
     * hand-off and onDestroy's cleanup both go through this one instance.
     */
    private Handler handler = new Handler();
    private static final int MAX_CHECK_COUNT = 12;
    private int checkCount = 0;
    /**
     * Start-up ad choice read in onCreate: 1, 2 and 3 select the Google, local and Facebook paths,
     * and any other value only waits 5000 ms and then opens MainActivity.
     */
    private int adType = 0;
    /**
     * Obtained in onCreate for every adType except 2, and created on demand by showGoogleAd and
     * showFbBannerAd if it is still null.
     */
    private AdManager adManager;
    //native_banner ad container
    private NativeAdLayout mNativeBannerAdContainer;
    //native_banner facebook ad
    private LinearLayout mFacebookAdView;
    //AdChoices icon and text
    private FrameLayout mAdChoicesContainer;

    private SharedPreferencesUtils sharedPreferencesUtils;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        AppUtil.setFullScreen(this,true);
        sharedPreferencesUtils = new SharedPreferencesUtils(PrepareActivity.this);
        // Runs before any ad work, so the stored id, install time and account fields are set
        // before the ad paths start.
        prepare2do();

        adType = AdPreference.getInstance(getApplicationContext()).getAdTypeOfStart();
        if(adType!=2) {
            adManager = AdManager.getInstance(adType);
        }
        if(adType==1) {
            // Only the Google path subscribes to StartMainPage; the check avoids registering the
            // same instance twice, which EventBus rejects.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
            showGoogleAd();
        }else if(adType==3){
            showFacebookAd();
        }

        // Delay before leaving the splash: 5000 ms while an ad may show, 1500 ms for adType 2,
        // whose local ad page then takes over.
        int intervalTime = 5000;//跳转时间
        if(adType!=2){
             intervalTime = 5000;//跳转时间
        }else{
            intervalTime = 1500;//跳转时间
        }

        // After the delay, adType 2 tries the local ad page and every other type goes straight to
        // MainActivity; onDestroy and onStartMainPage can cancel this before it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run () {
                if(adType==2){
                     showlocalAd();
                }else
                    jumpShadowsocks();
            }
        }, intervalTime);
        initLoading();
    }

    @Override
    protected void mOnClick(View v) {

    }
    private void initLoading(){
        ImageView image = (ImageView) findViewById(R.id.img_loading);
        Glide.with(this).load(R.drawable.start_loading).into(image);
    }
    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if(adType==1 && adManager.getGoogleInterstitialAd().isLoaded()){
                handler.removeCallbacks(checkRunnable);
                adManager.getGoogleInterstitialAd().show();
            }else if(adType==3){
                handler.removeCallbacks(checkRunnable);
            }else
                checkAdLoaded();
        }
    };

    /**
     * 检测广告是否加载完成
     */
    private void checkAdLoaded(){
        if(checkCount<MAX_CHECK_COUNT){
            handler.postDelayed(checkRunnable, 300);
            checkCount++;
        }else{
            if(adType==1 && adManager.getGoogleInterstitialAd().isLoaded()){
                adManager.getGoogleInterstitialAd().show();
                handler.removeCallbacks(checkRunnable);
            }else {
                jumpShadowsocks();
            }
        }
    }
    /**
     * Loads the interstitial only when AdManager.isRequestAd allows it for type 1; otherwise
     * nothing loads and the 5000 ms timer alone leads to MainActivity.
     */
    private void showGoogleAd(){
        if(adManager==null){
            adManager = AdManager.getInstance(adType);
        }
        if(adManager.isRequestAd(PrepareActivity.this,1))
             adManager.loadGoogleInterstitialAd(PrepareActivity.this);
    }

    //加载本地广告
    private void showlocalAd(){
        // Without a local ad file it falls back to MainActivity, so both branches leave the splash
        // and finish it.
        if(Utils.adFileExists(PrepareActivity.this)){
            startActivity(new Intent(PrepareActivity.this, AdPageActivity.class));
            finish();
        }else {
            jumpShadowsocks();
        }
    }
    private void showFacebookAd(){
        // The banner is requested only while Utils.isConnectVpn() reports true; otherwise this
        // path shows nothing and just waits for the timer.
        if(Utils.isConnectVpn())
        AdManager.getInstance(adType).loadFacebookBannerAd(PrepareActivity.this);
    }
    /**
     * Renders the banner AdManager holds into native_banner_ad_container. The container lookup and
     * layout inflation happen only on the first call, and later calls rebind the same views.
     */
    public void showFbBannerAd(){
        if(adManager==null){
            adManager = AdManager.getInstance(adType);
        }
        if(mNativeBannerAdContainer==null) {

            // Add the AdChoices icon
            mNativeBannerAdContainer= (NativeAdLayout) this.findViewById(R.id.native_banner_ad_container);
            LayoutInflater inflater = LayoutInflater.from(this);
            mFacebookAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_prepare, mNativeBannerAdContainer, false);
            mAdChoicesContainer = mFacebookAdView.findViewById(R.id.ad_choices_container);
        }
        NativeBannerAd mfbBannerAd = adManager.getMfbBannerAd();
        // With no banner loaded yet, the layout is prepared but nothing is attached; a later call
        // can finish the job with the same views.
        if(mfbBannerAd==null) {
            return ;
        }

        // Add the Facebook Native Banner Ad View to your ad container, once; later calls reuse it
        if (mFacebookAdView.getParent() == null)
            mNativeBannerAdContainer.addView(mFacebookAdView);
        // Drops any earlier binding before the AdChoices view is rebuilt and inflateAd registers
        // the views again, so repeated calls do not stack bindings or AdChoices icons.
        mfbBannerAd.unregisterView();
        // Create the AdOptionsView
        AdOptionsView adChoicesView = new AdOptionsView(this, mfbBannerAd, mNativeBannerAdContainer,AdOptionsView.Orientation.HORIZONTAL,20);
        // Attach the AdChoiceView
        mAdChoicesContainer.removeAllViews();
        mAdChoicesContainer.addView(adChoicesView);
        inflateAd(mfbBannerAd,mFacebookAdView);

        // Logs which part of the ad was pressed on ACTION_DOWN; returning false leaves the touch
        // to the SDK's own handling.
        mfbBannerAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    int id = view.getId();

                    if (id == R.id.native_ad_call_to_action) {
                        Log.d(TAG, "Call to action button clicked");
                    } else if (id == R.id.native_icon_view) {
                        Log.d(TAG, "Main image clicked");
                    } else {
                        Log.d(TAG, "Other ad component clicked");
                    }
                }
                return false;
            }
        });

    }

    // Update the Native Ad View
    private void inflateAd(NativeBannerAd nativeBannerAd, View adView) {
        // Set the Text
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);

        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);

        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        // Setting the Text
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        // Registers the whole container, with the icon view as the ad icon and a one-item
        // clickable list holding only the call-to-action button.
        nativeBannerAd.registerViewForInteraction(
                mNativeBannerAdContainer, nativeAdIconView, clickableViews);
        sponsoredLabel.setText(R.string.sponsored);
    }

    /**
     * Returns a two-slot array of device id and MAC from Umeng's DeviceConfig. A null context or a
     * thrown exception leaves the unfilled slots null; for example, if getMac throws, slot 0 keeps
     * the id and slot 1 stays null.
     */
    public static String[] getTestDeviceInfo(Context context){
        String[] deviceInfos = new String[2];
        if (context != null) {
            try{
                deviceInfos[0]= DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfos[1] = DeviceConfig.getMac(context);

            }catch(Exception e){}
        }
        return deviceInfos;
    }
    private void prepare2do() {
        // 获取uuid
        try {
            // The id is created once and then reused from preferences. A new one is a random UUID
            // with dashes removed and lowercased (32 hex characters), and it is replaced by the
            // device id from getTestDeviceInfo when that is non-empty.
            Constants.UUID = sharedPreferencesUtils.getPreferenceValue("uuid", "");
            if (TextUtils.isEmpty(Constants.UUID)) {
                Constants.UUID = UUID.randomUUID().toString().replaceAll("-", "")
                        .toLowerCase();
                String testDeviceInfo[] = getTestDeviceInfo(this);
                if (testDeviceInfo!=null&&testDeviceInfo.length>0&&!StringUtils.isEmpty(testDeviceInfo[0])){
                    Constants.UUID = testDeviceInfo[0];
                }
                // Persisting the id means later launches read the same value instead of generating
                // a new one.
                sharedPreferencesUtils.setPreferenceValue("uuid", Constants.UUID);
            }

            // 安装时间
            final Date date = new Date();
            final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final String time = df.format(date);

            String installDate = sharedPreferencesUtils.getPreferenceValue("date",
                    "");
            // Written only when no "date" is stored, so it keeps the first launch's time in
            // yyyy-MM-dd HH:mm:ss form.
            if (TextUtils.isEmpty(installDate)) {
                sharedPreferencesUtils.setPreferenceValue("date", time);
            }

        } catch (Exception e) {
            // A failure here is only printed; the auto-connect, profile and account steps below
            // still run.
            e.printStackTrace();
        }

        // Copies the isAutoConnect preference (default 0) into the application's static flag.
        ShadowsocksApplication.setIsconnect(ShadowsocksApplication.app.defaultDPreference.getPrefInt("isAutoConnect",0));
        LogUtil.e("auto connect : "+ ShadowsocksApplication.getIsconnect());

        //获取账户的相关信息
        List<Account> AccountAll = ShadowsocksApplication.app.accountManager.getCurrentAccountAll();
        Profile profile = ShadowsocksApplication.app.profileManager.getFirstProfile();
        // Without a profile, the start and end time, upper limit and slideX keep whatever values
        // ShadowsocksApplication already held.
        if(profile!=null) {
            ShadowsocksApplication.setStartTime(profile.startTime);
            ShadowsocksApplication.setEndTime(profile.endTime);
            ShadowsocksApplication.setUpperLimit(profile.upperLimit);
            ShadowsocksApplication.setSlideX(profile.slideX);

        }

        // Only the first stored account is used, and only if its user id is non-empty; otherwise
        // every session field stays as it was.
        if(AccountAll!=null&&AccountAll.size()>0){
            Account Acc = AccountAll.get(0);
            if(Acc!=null&& !TextUtils.isEmpty(Acc.getUser_id())){
                ShadowsocksApplication.setUser_id(Acc.getUser_id());
                ShadowsocksApplication.setAccess_token(Acc.getAccess_token());
                ShadowsocksApplication.setPlatform(Acc.getPlatform());
                ShadowsocksApplication.setApp_name(Acc.getApp_name());
                ShadowsocksApplication.setApp_version(Acc.getApp_version());
                ShadowsocksApplication.setIp(Acc.getIp());
                ShadowsocksApplication.setDevice_name(Acc.getDevice_name());
                ShadowsocksApplication.setDevice_id(Acc.getDevice_id());
                ShadowsocksApplication.setUser_id(Acc.getUser_id());
                ShadowsocksApplication.setCoin(Acc.getCoin());
                ShadowsocksApplication.setFlow(Acc.getFlow());
                ShadowsocksApplication.setLevel(Acc.getLevel());
                ShadowsocksApplication.setExpire_at(Acc.getExpire_at());
                ShadowsocksApplication.setSetmeal_expire_at(Acc.getSetmeal_expire_at());
                ShadowsocksApplication.setSetmeal_type(Acc.getSetmeal_type());
                ShadowsocksApplication.setInvite_code(Acc.getInvite_code());
            }
        }
    }
    /**
     * 跳转Shadowsocks主页面
     */
    private void jumpShadowsocks() {
        // Opens MainActivity with CLEAR_TOP, so an existing instance lower in the task comes
        // forward and the activities above it close; finish() removes the splash so Back does not
        // return here.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(PrepareActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
        finish();
    }
    private void jump() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(PrepareActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
        finish();
    }

    /**
     * Delivered on the main thread. With closeAd set, MainActivity opens at once; otherwise every
     * pending Handler task, including the timed jump, is dropped, and the splash then leaves only
     * through a later event with closeAd set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartMainPage(StartMainPage startMainPage){
        if (startMainPage != null) {
            if(startMainPage.closeAd){
                jumpShadowsocks();
            }else{
                handler.removeCallbacksAndMessages(null);
            }
        }
    }
    @Override
    protected void onDestroy(){
        // Clears pending tasks so the delayed runnable cannot start MainActivity after the splash
        // is gone, then unsubscribes only if onCreate registered.
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

}
