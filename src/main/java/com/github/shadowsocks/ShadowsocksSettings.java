package com.github.shadowsocks;

import android.widget.CompoundButton;

/**
 * 设置项; 主界面只用到 NAT 开关
 */
public class ShadowsocksSettings {
    public CompoundButton natSwitch;
}
