/*
 * Settings screen for boot-time auto-connect and the routing mode, with values stored through the
 * application's defaultDPreference. Each switch listener writes its preference as soon as the
 * switch changes. The global and intelligent proxy switches are kept opposite by having each
 * listener set the other switch. The app-choice row opens AppManager behind a progress dialog that
 * onResume dismisses on return.
 */
package com.hw.houwang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.github.shadowsocks.BootReceiver;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.LogUtil;
import com.hw.houwang.R;
import com.hw.houwang.base.BaseActivity;
import com.hw.houwang.view.PromptDialog;
import com.dorvanix.VpnConnectedManager;

public class SetActivity extends BaseActivity {

    private Switch is_auto;
    private View chooseAppView;
    public static boolean flag = false;
    /**
     * Mirrors the last state of the auto-connect switch; only its listener sets it.
     */
    private boolean checked = false;
    /**
     * Progress dialog shown while AppManager starts; onResume dismisses it.
     */
    private Dialog dialog;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setTitleText(getString(R.string.menu_set));
        initView();
    }

    @Override
    protected void mOnClick(View view) {

    }

    private void initView() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        is_auto = (Switch) findViewById(R.id.is_auto);
        chooseAppView =findViewById(R.id.choose_app);
        is_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checked = true;
                } else {
                    checked = false;
                }
                // Writes the same on/off value to three places: the boot receiver's enabled state,
                // the isAutoConnect preference and the application's static flag.
                BootReceiver.setEnabled(SetActivity.this, checked);
                ShadowsocksApplication.app.defaultDPreference.setPrefInt("isAutoConnect", checked ? 1 : 0);
                ShadowsocksApplication.setIsconnect(checked ? 1 : 0);
            }
        });
        // A stored isAutoConnect of 1 turns the boot receiver on and then removes the key, so the
        // receiver state becomes the value read back below.
        boolean isAuto=(ShadowsocksApplication.app.defaultDPreference.getPrefInt("isAutoConnect", 0)==1);
        if(isAuto){
            BootReceiver.setEnabled(SetActivity.this, true);
            ShadowsocksApplication.app.defaultDPreference.removePreference("isAutoConnect");
        }
        // The listener is already attached, so if this call changes the switch's state it runs and
        // writes isAutoConnect and the receiver state again.
        is_auto.setChecked(BootReceiver.getEnabled(this));

        Switch intelligentProxy= findViewById(R.id.intelligent_proxy);
        Switch isGlobalProxy = findViewById(R.id.global_proxy);
        // Routing mode "0" means global; any other value, including the default "3", shows
        // intelligent mode with the app chooser. These setChecked calls come before the listeners
        // are attached, so they write nothing.
        String proxy_mode =ShadowsocksApplication.app.defaultDPreference.getPrefString("pref_routing_mode","3");
        if("0".equals(proxy_mode)){
            isGlobalProxy.setChecked(true);
            intelligentProxy.setChecked(false);
            chooseAppView.setVisibility(View.GONE);
        }else{
            intelligentProxy.setChecked(true);
            isGlobalProxy.setChecked(false);
            chooseAppView.setVisibility(View.VISIBLE);
        }

        // The two listeners trigger each other through setChecked, which only notifies on a real
        // change, so the chain stops after one step. Example: checking global writes "0" and
        // unchecks intelligent. The intelligent listener then clears pref_per_app_proxy and sets
        // global to true, which it already is.
        isGlobalProxy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                ShadowsocksApplication.app.defaultDPreference.setPrefString("pref_routing_mode", "0");
                // For SSR, the route field of every stored profile is also set to match the mode.
                if(VpnConnectedManager.getInstance().getProtocolType()==VpnConnectedManager.ProtocolType.SSR){
                    ShadowsocksApplication.app.profileManager.updateAllProfileByString("route", "all");
                }
                intelligentProxy.setChecked(false);
                chooseAppView.setVisibility(View.GONE);
            }else{
                // Unchecking global checks intelligent, whose listener stores "3".
                intelligentProxy.setChecked(true);
                chooseAppView.setVisibility(View.VISIBLE);
            }
        });
        intelligentProxy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                ShadowsocksApplication.app.defaultDPreference.setPrefString("pref_routing_mode","3");
                if(VpnConnectedManager.getInstance().getProtocolType()==VpnConnectedManager.ProtocolType.SSR){
                    ShadowsocksApplication.app.profileManager.updateAllProfileByString("route", "bypass-lan-china");
                }
                LogUtil.e("智能代理： true");
                ShadowsocksApplication.app.defaultDPreference.setPrefBoolean("pref_per_app_proxy",true);
                isGlobalProxy.setChecked(false);
            }else{
                LogUtil.e("智能代理： false");
                ShadowsocksApplication.app.defaultDPreference.setPrefBoolean("pref_per_app_proxy",false);
                // Unchecking intelligent writes no mode itself; checking global here runs the
                // global listener, which stores "0".
                isGlobalProxy.setChecked(true);
            }
        });


        chooseAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the per-app proxy flag and the bypass flag are turned on before the app
                // chooser opens.
                ShadowsocksApplication.app.defaultDPreference.setPrefBoolean("pref_per_app_proxy",true);
                ShadowsocksApplication.app.defaultDPreference.setPrefBoolean("pref_bypass_apps",true);
                dialog = new Dialog(SetActivity.this, R.style.edit_AlertDialog_style);
                PromptDialog.startDialog(SetActivity.this, dialog, false,"正在獲取應用...");
                Intent intent1 = new Intent(SetActivity.this, AppManager.class);
                startActivity(intent1);
            }
        });

        // Any running connection is stopped each time this screen is created.
        if(VpnConnectedManager.getInstance().isRunning()){
            VpnConnectedManager.getInstance().stop();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one when no dialog exists yet, and closes the
        // progress dialog once the user comes back from AppManager.
        if ((dialog != null) && !isFinishing()) {
            dialog.dismiss();
        }
    }
}
