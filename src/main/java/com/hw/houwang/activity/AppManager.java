/*
 * Lets the user choose which installed apps go through the proxy. onCreate reads the chosen
 * package names from preferences into proxiedApps, then loads and sorts the candidate apps against
 * that set. Each row tap toggles one package in the set, save writes it back, and the list
 * redraws. proxiedApps is the one piece of state shared by the sort, the click handler, save and
 * the adapter's check boxes.
 */
package com.hw.houwang.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorvanix.Constants;
import com.github.shadowsocks.ShadowsocksApplication;
import com.hw.houwang.R;
import com.hw.houwang.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 分应用代理：列出已安装的联网应用，勾选的包名以换行连接保存，并写入所有 Profile 的 individual
 */
public class AppManager extends BaseActivity {

    /**
     * Holds the chosen package names; because it is a set, a name saved twice collapses to one
     * entry.
     */
    private Set<String> proxiedApps;
    private List<PackageInfo> apps;
    private PackageManager pm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        setTitleText(getString(R.string.app_manager_title));
        pm = getPackageManager();
        String saved = ShadowsocksApplication.app.defaultDPreference.getPrefString(Constants.PREF_PER_APP_PROXY_SET, "");
        proxiedApps = new HashSet<>(Arrays.asList(saved.split("\n")));
        // Splitting an empty preference gives one empty string, so it is dropped here; otherwise
        // the set would start with a blank name and save would write it back.
        proxiedApps.remove("");
        // Must run after proxiedApps is filled, because the sort puts chosen apps first.
        apps = loadApps();
        ListView listView = findViewById(R.id.app_list);
        AppAdapter adapter = new AppAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String packageName = apps.get(position).packageName;
            // remove returns false when the package was not chosen, so one tap adds it and the
            // next tap removes it.
            if (!proxiedApps.remove(packageName)) {
                proxiedApps.add(packageName);
            }
            save();
            // The list is not re-sorted after a tap, so a row keeps its place and only its check
            // box changes.
            adapter.notifyDataSetChanged();
        });
    }

    //申请了联网权限的应用（不含本应用），已勾选的排在前面
    private List<PackageInfo> loadApps() {
        List<PackageInfo> list = new ArrayList<>();
        // GET_PERMISSIONS is needed, because without it requestedPermissions stays null and every
        // app would be filtered out.
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            // Keeps only apps that request INTERNET, leaving out this app and entries without
            // applicationInfo, which the adapter needs for the icon and label.
            if (info.requestedPermissions != null && !getPackageName().equals(info.packageName)
                    && Arrays.asList(info.requestedPermissions).contains(android.Manifest.permission.INTERNET)
                    && info.applicationInfo != null) {
                list.add(info);
            }
        }
        // Chosen apps come first, then apps sort by label ignoring case; a chosen "Zeta" sorts
        // before an unchosen "Alpha", and an unchosen "alpha" sorts before "Beta".
        Collections.sort(list, (a, b) -> {
            boolean checkedA = proxiedApps.contains(a.packageName);
            if (checkedA != proxiedApps.contains(b.packageName)) {
                return checkedA ? -1 : 1;
            }
            return a.applicationInfo.loadLabel(pm).toString().compareToIgnoreCase(b.applicationInfo.loadLabel(pm).toString());
        });
        return list;
    }

    private void save() {
        // The names are joined in the set's iteration order, so the stored order is not the tap
        // order; an empty set stores an empty string.
        String joined = TextUtils.join("\n", proxiedApps);
        ShadowsocksApplication.app.defaultDPreference.setPrefString(Constants.PREF_PER_APP_PROXY_SET, joined);
        // Every tap writes the same newline-joined string both to the preference and to the
        // profiles' individual value.
        ShadowsocksApplication.app.profileManager.updateAllProfileByString("individual", joined);
    }

    @Override
    protected void mOnClick(View view) {

    }

    /**
     * Each row shows an app's icon, its label and a check box whose state is read from
     * proxiedApps; the position also serves as the item id.
     */
    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound in full below, so a reused view never keeps another app's
            // icon or check state.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppManager.this).inflate(R.layout.item_app, parent, false);
            }
            PackageInfo info = apps.get(position);
            ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(info.applicationInfo.loadIcon(pm));
            ((TextView) convertView.findViewById(R.id.app_name)).setText(info.applicationInfo.loadLabel(pm));
            ((CheckBox) convertView.findViewById(R.id.app_check)).setChecked(proxiedApps.contains(info.packageName));
            return convertView;
        }
    }
}
