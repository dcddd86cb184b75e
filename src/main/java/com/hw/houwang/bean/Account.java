/*
 * ORMLite-mapped, serializable record of one user account. It holds contact details, the access
 * token, app and device identifiers, balance-like values, level, expiry and package data, an
 * invite code and gift amounts. Every annotated field maps to a column. BaseActivity takes the
 * first Account from the account manager's list and reads its user_id and access_token. Most
 * string fields start as empty strings, so TextUtils.isEmpty checks see a blank value on a fresh
 * object. The exception is phone, which starts null.
 */
package com.hw.houwang.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Account implements Serializable {
    /**
     * A fixed ID stops Java serialization from deriving one from the class shape; changing it
     * makes previously serialized accounts unreadable.
     */
    private static final long serialVersionUID = 7953634061635038315L;
    /**
     * ORMLite needs this no-argument constructor to build objects when mapping rows.
     */
    public Account() {
    }

    /**
     * The database assigns this key on insert, and ORMLite writes the generated value back over
     * the initial 0.
     */
    @DatabaseField(generatedId = true)//表示id值自动加长
    public int id = 0;
    /**
     * phone has no initializer, so unlike the other strings it stays null until setPhone is
     * called.
     */
    @DatabaseField
    private String phone;
    @DatabaseField
    private String email = "";
    @DatabaseField
    private String access_token = "";
    @DatabaseField
    private String platform = "";
    @DatabaseField
    private String app_name = "";
    @DatabaseField
    private String app_version = "";
    @DatabaseField
    private String ip = "";
    @DatabaseField
    private String device_name = "";
    @DatabaseField
    private String device_id = "";
    @DatabaseField
    private String user_id = "";
    /**
     * coin and flow are kept as text, so whatever string is set is stored as-is, with no numeric
     * check.
     */
    @DatabaseField
    private String coin = "";
    @DatabaseField
    private String flow = "";
    /**
     * level starts at 1, not 0, on an object that never had it set.
     */
    @DatabaseField
    private int level = 1;
    @DatabaseField
    private String expire_at = "";

    @DatabaseField
    private String setmeal_expire_at = "";
    @DatabaseField
    private int setmeal_type = 0;

    @DatabaseField
    private String invite_code = "";
    /**
     * Both gift amounts default to the text "0" rather than to an empty string.
     */
    @DatabaseField
    private String gift_duration = "0";
    @DatabaseField
    private String gift_flow = "0";

    public void setId(int id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    public void setSetmeal_expire_at(String setmeal_expire_at) {
        this.setmeal_expire_at = setmeal_expire_at;
    }

    public void setSetmeal_type(int setmeal_type) {
        this.setmeal_type = setmeal_type;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public void setGift_duration(String gift_duration) {
        this.gift_duration = gift_duration;
    }

    public void setGift_flow(String gift_flow) {
        this.gift_flow = gift_flow;
    }

    public String getGift_duration() {
        return gift_duration;
    }

    public String getGift_flow() {
        return gift_flow;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getPlatform() {
        return platform;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getIp() {
        return ip;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getCoin() {
        return coin;
    }

    public String getFlow() {
        return flow;
    }

    public int getLevel() {
        return level;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public String getSetmeal_expire_at() {
        return setmeal_expire_at;
    }

    public int getSetmeal_type() {
        return setmeal_type;
    }
}
