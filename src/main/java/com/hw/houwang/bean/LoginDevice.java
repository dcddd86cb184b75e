/*
 * ORMLite-mapped, serializable record of one device on the account: a generated row id, the login
 * IP, a device id and name, and a current_device number. The strings default to empty and
 * current_device to 0, so no getter returns null unless a setter was given null.
 */
package com.hw.houwang.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class LoginDevice implements Serializable {
    private static final long serialVersionUID = 6611247880805125867L;

    public LoginDevice() {
    }

    /**
     * The database assigns the id on insert, and ORMLite writes it back into this field.
     */
    @DatabaseField(generatedId = true)//表示id值自动加长
    public int id = 0;
    @DatabaseField
    private String login_ip = "";
    @DatabaseField
    private String device_id = "";
    @DatabaseField
    private String device_name = "";
    /**
     * An int rather than a boolean; it starts at 0 and the setter accepts any value.
     */
    @DatabaseField
    private int current_device = 0;

    public void setId(int id) {
        this.id = id;
    }

    public void setLogin_ip(String login_ip) {
        this.login_ip = login_ip;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setCurrent_device(int current_device) {
        this.current_device = current_device;
    }

    public int getCurrent_device() {
        return current_device;
    }

    public int getId() {
        return id;
    }

    public String getLogin_ip() {
        return login_ip;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }
}
