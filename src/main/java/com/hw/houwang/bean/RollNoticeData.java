/*
 * Serializable item for a rolling notice: platform, app name, content text, jump URL, image URL
 * and state. Every field has a default: platform 1, state 1 and empty strings. Getters therefore
 * return non-null values until a setter is handed null.
 */
package com.hw.houwang.bean;

import java.io.Serializable;

public class RollNoticeData implements Serializable {
    private static final long serialVersionUID = 1971652280918104440L;

    /**
     * 平台
     */
    private Integer platform = 1;
    /**
     * 应用名称
     */
    private String app_name = "";
    /**
     * 公告内容
     */
    private String content = "";
    /**
     * 公告跳转地址
     */
    private String jump_url = "";
    /**
     * 公告图片地址
     */
    private String img_url = "";
    /**
     * 公告状态
     */
    private Integer state = 1;

    /**
     * Leaves every field at its default, giving platform 1, state 1 and empty strings.
     */
    public RollNoticeData() {
    }

    /**
     * Sets only the link and image. For example, new RollNoticeData(u, i) still has platform 1,
     * state 1, and empty content and app name.
     */
    public RollNoticeData(String jump_url, String img_url) {
        this.jump_url = jump_url;
        this.img_url = img_url;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getState() {
        return state;
    }

    public Integer getPlatform() {
        return platform;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getContent() {
        return content;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getImg_url() {
        return img_url;
    }

}
