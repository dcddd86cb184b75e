/*
 * Record of one picked file whose four values are set only by the constructor and then only read.
 * FeedbackActivity creates each entry with state 0 and type 0, which makes it a deletable image.
 */
package com.hw.houwang.bean;

import java.io.Serializable;

/**
 * 反馈页选中的图片
 */
public class PhoneImgInfoData implements Serializable {

    private String path;
    /**
     * 0 显示删除标签，1 不显示
     */
    private int state;
    /**
     * 0 图片，其他为视频
     */
    private int type;
    /**
     * 视频时长（毫秒）
     */
    private long duration;

    public PhoneImgInfoData(String path, int state, int type, long duration) {
        this.path = path;
        this.state = state;
        this.type = type;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }
}
