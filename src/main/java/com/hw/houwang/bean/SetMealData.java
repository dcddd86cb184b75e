/*
 * Holds one purchasable package as a serializable object with id, type, flow, duration and prices
 * stored as strings, plus state, creation and update times, and a select flag. String fields start
 * non-null (type "2", sale_type "1", promote_type "1", the rest ""), while state, created_at and
 * updated_at start null. The eight-argument constructor leaves select false; the nine-argument one
 * also sets it.
 */
package com.hw.houwang.bean;

import java.io.Serializable;

public class SetMealData implements Serializable {
    private static final long serialVersionUID = -7548511059297828661L;

    /**
     * An empty string rather than null, so a fresh object's getters return "" and Integer.parseInt
     * or Double.parseDouble on them throws NumberFormatException instead of NullPointerException.
     */
    private String id = "";
    private String type = "2";
    private String flow = "";
    private String duration = "";
    private String price = "";
    private String sale_price = "";
    private String sale_type = "1";
    /**
     * Boxed and not set by either constructor, so getState returns null unless setState was
     * called.
     */
    private Integer state;
    private String created_at;
    private String updated_at;
    private String promote_type = "1";
    /**
     * A primitive boolean, so isSelect never returns null and defaults to false.
     */
    private boolean select = false;

    public SetMealData() {
    }

    public SetMealData(String id, String type, String flow, String duration, String price, String sale_price, String sale_type, String promote_type) {
        this.id = id;
        this.type = type;
        this.flow = flow;
        this.duration = duration;
        this.price = price;
        this.sale_price = sale_price;
        this.sale_type = sale_type;
        this.promote_type = promote_type;
    }

    /**
     * Identical to the eight-argument constructor except for select; state and both timestamps
     * stay null in both.
     */
    public SetMealData(String id, String type, String flow, String duration, String price, String sale_price, String sale_type, String promote_type, boolean select) {
        this.id = id;
        this.type = type;
        this.flow = flow;
        this.duration = duration;
        this.price = price;
        this.sale_price = sale_price;
        this.sale_type = sale_type;
        this.promote_type = promote_type;
        this.select = select;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public void setSale_type(String sale_type) {
        this.sale_type = sale_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setPromote_type(String promote_type) {
        this.promote_type = promote_type;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isSelect() {
        return select;
    }

    public String getPromote_type() {
        return promote_type;
    }

    public String getSale_price() {
        return sale_price;
    }

    public String getSale_type() {
        return sale_type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFlow() {
        return flow;
    }

    public String getDuration() {
        return duration;
    }

    public String getPrice() {
        return price;
    }

    public Integer getState() {
        return state;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
