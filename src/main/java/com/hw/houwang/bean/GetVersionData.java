/*
 * Serializable description of an app release. It holds a download URL, platform, app name and
 * version, a mandatory-upgrade value, a title, attach text, a download type and a market URL. The
 * class only stores and returns values; nothing here compares versions or decides whether to
 * upgrade.
 */
package com.hw.houwang.bean;

import java.io.Serializable;

public class GetVersionData implements Serializable {
    private static final long serialVersionUID = 2414369663826909437L;

    public GetVersionData() {
    }

    private String download_url;
    private Integer platform;
    private String app_name;
    private String app_version;
    /**
     * Starts at -1, so an object whose value was never set can be told apart from one set to any
     * other number. Because it is a boxed Integer, setMandatory_upgrade(null) makes the getter
     * return null, and unboxing that throws.
     */
    private Integer mandatory_upgrade = -1;
    private String title;
    private String attach;
    /**
     * A primitive int, so an unset download type reads as 0 rather than null.
     */
    private int download_type;
    private String market_url;

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setMandatory_upgrade(Integer mandatory_upgrade) {
        this.mandatory_upgrade = mandatory_upgrade;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setDownload_type(int download_type) {
        this.download_type = download_type;
    }

    public void setMarket_url(String market_url) {
        this.market_url = market_url;
    }

    public int getDownload_type() {
        return download_type;
    }

    public String getMarket_url() {
        return market_url;
    }

    public String getTitle() {
        return title;
    }

    public String getAttach() {
        return attach;
    }

    public Integer getPlatform() {
        return platform;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getDownload_url() {
        return download_url;
    }

    public Integer getMandatory_upgrade() {
        return mandatory_upgrade;
    }
}
