package com.dorvanix.event;

/**
 * closeAd 为 true 时广告结束，进入主页；false 时取消闪屏页的等待计时
 */
public class StartMainPage {
    public boolean closeAd;

    public StartMainPage(boolean closeAd) {
        this.closeAd = closeAd;
    }
}
