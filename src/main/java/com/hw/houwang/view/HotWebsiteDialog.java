/*
 * Builds a bottom-anchored Dialog that lists a fixed set of sites in a three-column grid under a
 * header view. The constructor fills the list first, then creates and sizes the window, then wires
 * the RecyclerView and its two item listeners. Tapping an item opens its URL through an
 * ACTION_VIEW intent and records the tap with MemberApi.extend_log and an analytics event. If no
 * app can open the URL, the tap falls back to an app-store page. A long press copies the URL to
 * the clipboard. show() does nothing while the dialog is already showing.
 */
package com.hw.houwang.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.ToastUtils;
import com.hw.houwang.R;
import com.hw.houwang.activity.MemberApi;
import com.hw.houwang.activity.adapter.HotWebsiteAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class HotWebsiteDialog {
    private RecyclerView recyclerView;
    private ArrayList<HotWebSite> websiteList;
    private HotWebsiteAdapter adapter;
    private ClipboardManager clipboardManager;

    private Context mContext;
    private Dialog urlDia;

    /**
     * 构造器
     */
    public HotWebsiteDialog(Context context) {
        this(context, 0);
    }

    /**
     * 构造器
     */
    public HotWebsiteDialog(Context context, int height) {
        // Order matters: initData must fill websiteList before initView hands it to the adapter,
        // and setContentView must run before initView looks up the RecyclerView inside the dialog.
        mContext = context;
        initData();
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        urlDia = new Dialog(mContext, R.style.bottomDialog);
        urlDia.setContentView(R.layout.hot_websites_dialg);
        // Touching outside the sheet cancels it, which fires the listener given to
        // setOnCancelListener.
        urlDia.setCanceledOnTouchOutside(true);
        Window window = urlDia.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A height of 0, as the one-argument constructor passes, leaves the window's height
        // attribute unchanged; any other value is used as is, in pixels, so MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) also work. Width always spans the full parent.
        if (height != 0)
            lp.height = height;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimBottom);
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Nineteen fixed entries, each with a label, a drawable id and the URL that a tap opens
        // and a long press copies.
        websiteList = new ArrayList<>();
        websiteList.add(new HotWebSite("影視大全", R.mipmap.netflix, "https://www.netflix.com"));
        websiteList.add(new HotWebSite("Google", R.mipmap.img1, "https://www.google.com"));
        websiteList.add(new HotWebSite("Youtube", R.mipmap.img3, "https://www.youtube.com"));
        websiteList.add(new HotWebSite("Facebook", R.mipmap.img4, "https://www.facebook.com"));
        websiteList.add(new HotWebSite("Twitter", R.mipmap.img5, "https://twitter.com"));
        websiteList.add(new HotWebSite("Instagram", R.mipmap.img6, "https://www.instagram.com"));
        websiteList.add(new HotWebSite("Whatsapp", R.mipmap.img7, "https://www.whatsapp.com"));
        websiteList.add(new HotWebSite("Line", R.mipmap.line, "https://line.me"));
        websiteList.add(new HotWebSite("Messenger", R.mipmap.messenger, "https://www.messenger.com"));
        websiteList.add(new HotWebSite("Reddit", R.mipmap.reddit, "https://www.reddit.com"));
        websiteList.add(new HotWebSite("Gmail", R.mipmap.gmail, "https://mail.google.com"));
        websiteList.add(new HotWebSite("Skype", R.mipmap.skype, "https://www.skype.com"));
        websiteList.add(new HotWebSite("Snapchat", R.mipmap.snapchat_c, "https://www.snapchat.com"));
        websiteList.add(new HotWebSite("Vimeo", R.mipmap.vimeo_color, "https://vimeo.com"));
        websiteList.add(new HotWebSite("Telegram", R.mipmap.telegram, "https://telegram.org"));
        websiteList.add(new HotWebSite("Wikipedia", R.mipmap.wikipedia_circle, "https://www.wikipedia.org"));
        websiteList.add(new HotWebSite("BBC新聞網", R.mipmap.bbc, "https://www.bbc.co.uk/"));
        websiteList.add(new HotWebSite("紐約時報", R.mipmap.mytimes, "https://www.nytimes.com/"));
        websiteList.add(new HotWebSite("美國在線", R.mipmap.aol, "https://www.aol.com/"));
    }

    /**
     * 初始化RecyclerView的值
     */
    private void initView() {
        recyclerView = urlDia.findViewById(R.id.hot_web_recycler_view);
        //设置网格的列数
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HotWebsiteAdapter(websiteList);
        // Inflated against recyclerView with attachToRoot false, so the header gets the list's
        // layout params without being attached; the adapter takes care of placing it.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.hot_websites_header, recyclerView, false);
        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);

        //点击事件
        adapter.setOnItemClickListener(new HotWebsiteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HotWebSite data) {
                try {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the URL, which skips the logging below and jumps to the fallback.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.urlLink));
                    mContext.startActivity(intent);
                    //日志记录
                    MemberApi.extend_log(mContext, 10, data.name, "");
                    //统计使用次数
                    HashMap<String, String> map = new HashMap<>();
                    // The event carries the user id, Constants.EXTEND_SOURCE turned into text, and
                    // the site label; the same label also goes to MemberApi.extend_log above.
                    map.put("user", ShadowsocksApplication.getUser_id());
                    map.put("extend_source", Constants.EXTEND_SOURCE + "");
                    map.put("url_name", data.name);
                    MobclickAgent.onEvent(mContext, "70005", map);
                } catch (final ActivityNotFoundException e) {
                    try {
                        ToastUtils.showShort("跳轉瀏覽器失敗");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse("market://details?id=com.tencent.mtt"));
                        mContext.startActivity(browserIntent);
                    } catch (Exception ex) {
                        ToastUtils.showShort("請先下載瀏覽器再重新打開");
                    }
                }
            }
        });

        //长按复制
        adapter.setOnItemLongClickListener(new HotWebsiteAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, HotWebSite data) {
                ClipData clipData = ClipData.newPlainText("Label", data.urlLink);
                // getSystemService can return null, so the manager is looked up again here if the
                // constructor got none.
                if (clipboardManager == null)
                    clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showShort(mContext.getString(R.string.copy_url_text));
            }
        });
    }

    /**
     * Plain holder with public fields; the click listeners read name and urlLink directly.
     */
    public static class HotWebSite {
        public String name;
        public int icon;
        public String urlLink;

        public HotWebSite(String name, int icon, String urlLink) {
            this.name = name;
            this.icon = icon;
            this.urlLink = urlLink;
        }
    }

    /**
     * 弹窗显示
     */
    public void show() {
        if (urlDia != null && !urlDia.isShowing()) {
            urlDia.show();
        }
    }

    /**
     * 弹窗消失
     */
    public void dismiss() {
        if (urlDia != null) {
            urlDia.dismiss();
        }
    }

    /**
     * 弹窗关闭事件
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // Runs on cancel, from the back key or an outside touch, but not on dismiss(), since
        // Dialog calls it only when cancelled.
        urlDia.setOnCancelListener(onCancelListener);
    }
}
