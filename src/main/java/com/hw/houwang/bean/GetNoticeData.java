/*
 * Serializable holder for a notice: platform number, app name, notice text, an attach string and a
 * jump URL. Every field starts null, including the boxed Integer platform, so unboxing getPlatform
 * before a value is set throws NullPointerException.
 */
package com.hw.houwang.bean;

import java.io.Serializable;

public class GetNoticeData implements Serializable {

    private Integer platform;
    private String app_name;
    private String notice;
    private String attach;
    private String jump_url;

    public GetNoticeData() {
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public String getJump_url() {
        return jump_url;
    }

    public Integer getPlatform() {
        return platform;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getNotice() {
        return notice;
    }

    public String getAttach() {
        return attach;
    }
}
