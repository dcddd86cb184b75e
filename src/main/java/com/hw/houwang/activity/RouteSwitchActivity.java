/*
 * Fetches the VPN node list from the server, shows it as a recommended group and a spare group in
 * an expandable list, and stores the user's pick. initView shows a loading state and calls
 * getDomesticServer. That method's signed request callback hides the loader and, on success,
 * rebuilds the cached SSR profiles before handing the list to init. init refills the group and
 * child lists that the adapter reads, so a later refresh only clears and refills them in place.
 * Tapping a child row saves the choice in preferences, posts the chosen ServerInfoData on the
 * event bus and closes the screen.
 */
package com.hw.houwang.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.utils.CommonUtil;
import com.github.shadowsocks.utils.MD5Utils;
import com.github.shadowsocks.utils.SharedPreferencesUtils;
import com.github.shadowsocks.utils.StringUtils;
import com.github.shadowsocks.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hw.houwang.R;
import com.hw.houwang.activity.adapter.RouteSwitchAdapter;
import com.hw.houwang.base.BaseActivity;
import com.hw.houwang.bean.ServerInfoData;
import com.hw.houwang.http.HttpSend;
import com.hw.houwang.http.callback.MoneyBoxCallback;
import com.dorvanix.VpnConnectedManager;
import com.dorvanix.VpnUtils;
import com.dorvanix.event.ClearSessionEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RouteSwitchActivity extends BaseActivity {

    private ExpandableListView listView;
    /**
     * Group titles; position i names the group whose rows are childList.get(i), and the adapter
     * keeps a reference to this same list object.
     */
    private List<String> groupList;
    /**
     * Rows per group, parallel to groupList; the child click handler indexes into it directly with
     * the group and child positions it receives.
     */
    private List<List<ServerInfoData>> childList;
    /**
     * Nodes whose node_type is 0, rebuilt on every successful fetch.
     */
    private List<ServerInfoData> recommendList;
    /**
     * Nodes whose node_type is 1, rebuilt on every successful fetch.
     */
    private List<ServerInfoData> spareList;
    private RouteSwitchAdapter myAdapter;
    private ImageView route_load_iv;
    private TextView route_load_tv;
    /**
     * Two instances of the same loading animation: this one spins the refresh button,
     * loadAnimation spins the loading icon.
     */
    private Animation animation;
    private Animation loadAnimation;
    /**
     * route_refresh_iv is the refresh button; it is disabled while a request is in flight and
     * re-enabled on every callback path of getDomesticServer.
     */
    private LinearLayout route_load_layout,route_refresh_iv;
    private SharedPreferencesUtils sharedPreferencesUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Must run before getDomesticServer, which uses route_refresh_iv and route_load_layout; the
     * loading layout stays visible until a callback or init hides it.
     */
    private void initView() {
        setContentView(R.layout.activity_route_switch);
        setTitleText(getString(R.string.vip_line));
        sharedPreferencesUtils=new SharedPreferencesUtils(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.loading);
        loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        route_load_layout = (LinearLayout) findViewById(R.id.route_load_layout);
        route_load_iv = (ImageView) findViewById(R.id.route_load_iv);
        route_load_tv = (TextView) findViewById(R.id.route_load_tv);
        route_load_layout.setVisibility(View.VISIBLE);
        route_load_iv.setVisibility(View.VISIBLE);
        route_load_iv.startAnimation(loadAnimation);
        route_load_tv.setText("正在查詢線路...");
        listView = (ExpandableListView) findViewById(R.id.route_switch_lv);
        route_refresh_iv=findViewById(R.id.route_refresh_iv);
        // Refresh taps reach onClick, which calls getDomesticServer(1); the first load below
        // passes 0, which skips the toast.
        findViewById(R.id.route_refresh_iv).setOnClickListener(this::onClick);
        getDomesticServer(0);
    }

    @Override
    protected void mOnClick(View view) {

    }

    @Override
    public void onClick(View view) {
        // Only the title back button and the refresh button are handled; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.route_refresh_iv:
                getDomesticServer(1);
                break;
        }
    }

    /**
     * Appends one group title and a copy of its nodes made by the loop, so childList does not
     * share a list object with recommendList or spareList. init calls it for recommend first and
     * spare second, which makes them group 0 and group 1.
     */
    private void addData(String groupName, List<ServerInfoData> serverInfoDatas) {
        //设置父listView的数据
        groupList.add(groupName);

        //设置子listView的数据
        List<ServerInfoData> children = new ArrayList<>();
        for (int i = 0; i < serverInfoDatas.size(); i++) {
            children.add(serverInfoDatas.get(i));
        }
        childList.add(children);
    }

    /**
     * Hides the loader, then empties all four lists in place rather than replacing them, because
     * the adapter built on the first call keeps references to groupList and childList.
     */
    private void init(List<ServerInfoData> serverInfoDatas) {
        route_load_layout.setVisibility(View.GONE);
        route_load_iv.clearAnimation();
        route_load_iv.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (groupList == null) {
            //初始化groupList
            groupList = new ArrayList<>();
        } else {
            groupList.clear();
        }

        if (childList == null) {
            //初始化childList
            childList = new ArrayList<>();
        } else {
            childList.clear();
        }

        if (recommendList == null) {
            recommendList = new ArrayList<>();
        } else {
            recommendList.clear();
        }

        if (spareList == null) {
            spareList = new ArrayList<>();
        } else {
            spareList.clear();
        }

        // Nodes are sorted by node_type: 0 goes to recommended, 1 to spare, and any other value is
        // dropped. For types [0, 1, 0, 2] that gives two recommended rows, one spare row and one
        // ignored node. Both groups are added even when one is empty.
        if (serverInfoDatas != null && serverInfoDatas.size() > 0) {
            for (int i = 0; i < serverInfoDatas.size(); i++) {
                if (serverInfoDatas.get(i).getNode_type() == 0) {
                    recommendList.add(serverInfoDatas.get(i));
                } else if (serverInfoDatas.get(i).getNode_type() == 1) {
                    spareList.add(serverInfoDatas.get(i));
                }
            }

            addData(getString(R.string.recommend), recommendList);
            addData(getString(R.string.spare), spareList);
            // The adapter and the click listener are created only once; later calls take the else
            // branch and only redraw from the refilled lists.
            if (myAdapter == null) {
                myAdapter = new RouteSwitchAdapter(this, groupList, childList);
                //将ExpandListView关联到适配器
                listView.setAdapter(myAdapter);

                // Read right after setAdapter, before any group has been expanded, and each group
                // found is then opened by default.
                int groupCount = listView.getCount();
                for (int i = 0; i < groupCount; i++) {
                    listView.expandGroup(i);
                }
                //对子列表项的点击监听
                listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                                int childPosition, long id) {

                        // The node is looked up in childList at click time, so it reflects the
                        // most recent refresh.
                        ServerInfoData serverInfoData = childList.get(groupPosition).get(childPosition);
                        String server_name=serverInfoData.getServer_name();
                        // For SSR the node must already exist as a cached profile with a matching
                        // server_id; if none does, the click is ignored and the screen stays open.
                        if(VpnConnectedManager.getInstance().getProtocolType()==VpnConnectedManager.ProtocolType.SSR){
                            Profile profile= ShadowsocksApplication.app.profileManager.getProfile("server_id",serverInfoData.getServer_id());
                            if(profile==null){
                                return false;
                            }
                            ShadowsocksApplication.app.profileId(profile.id);
                            String region=profile.name;
                            // The saved switchSerId is read back by the success handler in
                            // getDomesticServer to reselect this server after the profiles are
                            // rebuilt.
                            sharedPreferencesUtils.setPreferenceValue("switchregion", region);
                            sharedPreferencesUtils.setPreferenceValue("switchProId", profile.id);
                            sharedPreferencesUtils.setPreferenceValue("switchSerId", profile.server_id);
                        }else{
                            // Other protocols only store the server id under v2ray_default_node.
                            sharedPreferencesUtils.setPreferenceValue("v2ray_default_node", serverInfoData.getServer_id());
                        }
                        // Blocks a second tap while the activity is finishing.
                        RouteSwitchActivity.this.listView.setClickable(false);
                        RouteSwitchActivity.this.listView.setEnabled(false);
                        // switchPro marks that the user chose a node by hand; the success handler
                        // restores the saved server only while it is true.
                        sharedPreferencesUtils.setPreferenceValue("switchPro", true);
                        // Subscribers receive the chosen ServerInfoData object itself as the
                        // event.
                        EventBus.getDefault().post(serverInfoData);
                        finish();
                        return false;
                    }
                });
            } else {
                // Reached only on refreshes after the first successful load, because that load
                // builds the adapter.
                ToastUtils.showShort(getString(R.string.content_text_7));
                myAdapter.notifyDataSetChanged();
            }
            if (route_refresh_iv != null) {
                route_refresh_iv.setEnabled(true);
                route_refresh_iv.clearAnimation();
            }
        }
    }

    /**
     * Requests the node list; msg 1 marks a manual refresh and adds a toast, while 0 is the silent
     * first load. The refresh button is spun and disabled here and every callback path re-enables
     * it, so taps cannot stack requests.
     */
    private void getDomesticServer(int msg) {
        if (msg == 1)
            ToastUtils.showShort(getString(R.string.content_text_6));
        route_refresh_iv.startAnimation(animation);
        route_refresh_iv.setEnabled(false);
        String time_stamp = "" + System.currentTimeMillis() / 1000;
        // the signature is computed over the reversed tail of the timestamp, the full one is sent
        String signStamp = time_stamp.substring(3, time_stamp.length());
        // Example: time_stamp "1234567890" has the tail "4567890", which is reversed to "0987654".
        signStamp = new StringBuilder(signStamp).reverse().toString();

        // A TreeMap iterates its keys in sorted order, time_stamp then user_id, so the signed
        // parameters always come out in the same order.
        TreeMap<String, Object> paramMap = new TreeMap<>();
        paramMap.put("time_stamp", signStamp);
        paramMap.put("user_id", ShadowsocksApplication.getUser_id());
        String paramSrc = StringUtils.getParamSrc(paramMap);
        HttpSend.postStringForMoneyBox(this).url("https://proxy.example/api/v2").action(VpnUtils.getNodeAction())
                .addHeader("Authorization", ShadowsocksApplication.getAccess_token())
                .addInfoMapParam("user_id", ShadowsocksApplication.getUser_id())
                .addInfoMapParam("time_stamp", time_stamp)
                .addInfoMapParam("sign", MD5Utils.sign(paramSrc, "YOUR_SIGN_KEY"))
                .buildRequestCall().execute(new MoneyBoxCallback() {
            @Override
            public void onError(Exception e) {
                route_load_layout.setVisibility(View.GONE);
                route_refresh_iv.clearAnimation();
                route_refresh_iv.setEnabled(true);
                ToastUtils.showShort("線路查詢失敗，請稍後再試");
            }

            @Override
            public void onServerHandleFail(int code, String tip, JSONObject data) {
                route_load_layout.setVisibility(View.GONE);
                route_refresh_iv.clearAnimation();
                route_refresh_iv.setEnabled(true);
                ToastUtils.showShort(tip);
            }

            @Override
            public void onServerLoginHandleFail(int code, String tip, JSONObject data) {
                route_load_layout.setVisibility(View.GONE);
                route_refresh_iv.clearAnimation();
                route_refresh_iv.setEnabled(true);
                ToastUtils.showShort(tip);
                EventBus.getDefault().post(new ClearSessionEvent());
            }

            @Override
            public void onServerHandleSuccess(JSONObject result, Headers headers) {
                try {
                    String info = result.optString("data");
                    // An empty data field, or the text null in any letter case, counts as no nodes
                    // and leaves the current list untouched.
                    if (CommonUtil.isEmpty(info) || "null".equals(info.toLowerCase())) {
                        route_load_layout.setVisibility(View.GONE);
                        route_refresh_iv.clearAnimation();
                        route_refresh_iv.setEnabled(true);
                        return;
                    }
                    Type type = new TypeToken<LinkedList<ServerInfoData>>() {
                    }.getType();
                    // Gson builds a LinkedList of ServerInfoData from the JSON text in data; a
                    // parse failure ends up in the catch below.
                    LinkedList<ServerInfoData> dataList = new Gson().fromJson(info, type);
                    if(dataList!=null&&dataList.size()>0){
                        // Only the SSR protocol rebuilds local profiles; other protocols go
                        // straight to init.
                        if(VpnConnectedManager.getInstance().getProtocolType()==VpnConnectedManager.ProtocolType.SSR){
                            // Picks the profile passed to updateCacheNode. When level is not 1 and
                            // a click has saved a server id, it is the profile for that id;
                            // otherwise it is the default profile. Either lookup can return null.
                            int switchProId = sharedPreferencesUtils.getPreferenceValue("switchSerId", 0);
                            Profile tempP;
                            if(ShadowsocksApplication.level!=1){
                                if(switchProId!=0){//选择路线
                                    tempP= ShadowsocksApplication.app.profileManager.getProfile("server_id",switchProId);
                                }else{
                                    tempP=ShadowsocksApplication.app.profileManager.getdefaultProfile();
                                }
                            }else{
                                tempP=ShadowsocksApplication.app.profileManager.getdefaultProfile();
                            }
                            // tempP has to be read before this call, because this call deletes all
                            // cached profiles.
                            ShadowsocksApplication.app.profileManager.delAllPro();
                            VpnUtils.updateCacheNode(tempP,dataList);
                            // After the rebuild the selection is restored. With switchPro set, the
                            // saved switchSerId (falling back to the new default profile's
                            // server_id) is resolved to a profile, whose id is stored and
                            // selected. If no profile has that server id, switchPro is cleared and
                            // the default profile is selected instead.
                            boolean switchPro = sharedPreferencesUtils.getPreferenceValue("switchPro", false);
                            Profile newP=ShadowsocksApplication.app.profileManager.getdefaultProfile();
                            if(newP!=null&&switchPro){
                                String region = sharedPreferencesUtils.getPreferenceValue("switchregion", newP.server_region);
                                int proId =sharedPreferencesUtils.getPreferenceValue("switchSerId", newP.server_id);
                                Profile profile= ShadowsocksApplication.app.profileManager.getProfile("server_id",proId);
                                if(profile!=null){
                                    sharedPreferencesUtils.setPreferenceValue("switchProId",profile.id);
                                    ShadowsocksApplication.app.profileId(profile.id);
                                }else{
                                    sharedPreferencesUtils.setPreferenceValue("switchPro", false);
                                    ShadowsocksApplication.app.profileId(newP.id);
                                }
                            }else{
                                // Without a manual pick, the default profile is selected if one
                                // exists.
                                if(newP!=null)
                                    ShadowsocksApplication.app.profileId(newP.id);
                            }
                        }
                        if(route_refresh_iv!=null) {
                            route_refresh_iv.setEnabled(true);
                            route_refresh_iv.clearAnimation();
                        }
                        init(dataList);
                    }else{
                        route_load_layout.setVisibility(View.GONE);
                        route_refresh_iv.clearAnimation();
                        route_refresh_iv.setEnabled(true);
                        return;
                    }

                } catch (Exception e) {
                    // Any exception while parsing or rebuilding only resets the loader and the
                    // refresh button; no message is shown.
                    route_load_layout.setVisibility(View.GONE);
                    route_refresh_iv.clearAnimation();
                    route_refresh_iv.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
