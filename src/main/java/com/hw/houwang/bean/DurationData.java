/*
 * Serializable holder for one usage-tracking record. It holds a user id, the app's end-of-use
 * time, a VPN session's start and end times, app and VPN durations, a day string, a type code and
 * a reported flag. Apart from accessors, it has only init, which clears a given object back to
 * empty values, and toString for logging. No field is computed from another: the durations are
 * stored as set and are not derived from the dates.
 */
package com.hw.houwang.bean;

import java.io.Serializable;
import java.util.Date;

public class DurationData implements Serializable {
    private static final long serialVersionUID = 8520397774002036123L;

    public DurationData() {
    }

    /**
     * Plain int code with no range check; it is 0 until set and init resets it to 0.
     */
    private int type;

    private String userId;
    private Date useAppEndTimeDate;//时间app使用
    private Date useVpnStarTimeDate;//时间vpn_start
    private Date useVpnEndTimeDate;//时间vpn_end
    private long appDuration;//时长
    private long vpnDuration;//时长
    private String date;//当天日期
    private boolean isReport;

    /**
     * Resets the argument, not this object, and returns that same argument. For example, new
     * DurationData().init(x) clears x. Dates become null, durations 0, strings empty, isReport
     * false and type 0. Passing null throws NullPointerException.
     */
    public DurationData init(DurationData data) {
        data.userId = "";
        data.useAppEndTimeDate = null;
        data.useVpnStarTimeDate = null;
        data.useVpnEndTimeDate = null;
        data.appDuration = 0;
        data.vpnDuration = 0;
        data.date = "";
        data.isReport = false;
        data.type = 0;
        return data;
    }

    public void setUseAppEndTimeDate(Date useAppEndTimeDate) {
        this.useAppEndTimeDate = useAppEndTimeDate;
    }

    public void setUseVpnStarTimeDate(Date useVpnStarTimeDate) {
        this.useVpnStarTimeDate = useVpnStarTimeDate;
    }

    public void setUseVpnEndTimeDate(Date useVpnEndTimeDate) {
        this.useVpnEndTimeDate = useVpnEndTimeDate;
    }

    /**
     * The setter is named setReport while the field is isReport, so bean tools see a property
     * called report.
     */
    public void setReport(boolean report) {
        isReport = report;
    }

    public void setType(int type) {
        this.type = type;
    }



    public void setAppDuration(long appDuration) {
        this.appDuration = appDuration;
    }

    public void setVpnDuration(long vpnDuration) {
        this.vpnDuration = vpnDuration;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    public Date getUseAppEndTimeDate() {
        return useAppEndTimeDate;
    }

    public Date getUseVpnStarTimeDate() {
        return useVpnStarTimeDate;
    }

    public Date getUseVpnEndTimeDate() {
        return useVpnEndTimeDate;
    }

    public boolean isReport() {
        return isReport;
    }

    public int getType() {
        return type;
    }

    public long getAppDuration() {
        return appDuration;
    }

    public long getVpnDuration() {
        return vpnDuration;
    }

    /**
     * Prints every field. Dates use Date.toString, and unset dates print as null.
     */
    @Override
    public String toString() {
        return "DurationData{" +
                "type=" + type +
                ", userId='" + userId + '\'' +
                ", useAppEndTimeDate=" + useAppEndTimeDate +
                ", useVpnStarTimeDate=" + useVpnStarTimeDate +
                ", useVpnEndTimeDate=" + useVpnEndTimeDate +
                ", appDuration=" + appDuration +
                ", vpnDuration=" + vpnDuration +
                ", date='" + date + '\'' +
                ", isReport=" + isReport +
                '}';
    }
}
