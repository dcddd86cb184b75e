/*
 * Event telling subscribers which ad network's ad was clicked.
 */
package com.dorvanix.event;

/**
 * 广告被点击，adType：1 google，3 facebook
 */
public class AdEvent {
    public int adType;

    public AdEvent(int adType) {
        this.adType = adType;
    }
}
