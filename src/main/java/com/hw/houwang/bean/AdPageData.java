/*
 * Plain serializable holder for one advert's fields, exposed through matching getters and setters
 * that perform no checks; ints left unset stay 0 and strings stay null. No serialVersionUID is
 * declared, so the runtime derives one from the class shape, and changing any field stops older
 * serialized copies from being read.
 */
package com.hw.houwang.bean;

import java.io.Serializable;

/**
 * 自有广告（闪屏页、横幅），由 get_advert 的 ad_list 解析而来
 */
public class AdPageData implements Serializable {

    private int id;
    private String img_url;
    private String jump_url;
    /**
     * 闪屏展示秒数
     */
    private int countdown;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    private String updated_at;
    /**
     * 2 表示点击打开 jump_url
     */
    private int act_type;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getAct_type() {
        return act_type;
    }

    public void setAct_type(int act_type) {
        this.act_type = act_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
