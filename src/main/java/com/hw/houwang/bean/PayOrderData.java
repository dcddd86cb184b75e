/*
 * Serializable record of one payment order. It holds the order number, the buyer's phone and
 * email, payment channel and type, package id, billing and discount modes, flow and duration, and
 * the original, discounted and charged prices. It also holds the order state, an attach field, and
 * the success and creation times. Amounts and times are kept as strings, and sale_type and state
 * are boxed Integers. Every field starts null.
 */
package com.hw.houwang.bean;

import java.io.Serializable;

// 订单
public class PayOrderData implements Serializable {
    /**
     * A fixed ID keeps Java serialization from deriving one from the class shape.
     */
    private static final long serialVersionUID = -5030021765163704469L;
    /**
     * 订单号
     */
    private String listid;
    /**
     * 用户手机号码
     */
    private String phone;
    /**
     * 用户邮箱账户
     */
    private String email;
    /**
     * 外部支付渠道
     */
    private String out_channel;
    /**
     * 支付类型
     */
    private String pay_type;
    /**
     * 套餐编号
     */
    private String setmeal_id;
    /**
     * 计费模式
     */
    private String type;
    /**
     * 优惠模式
     */
    private Integer sale_type;
    /**
     * 流量
     */
    private String flow;
    /**
     * 时长
     */
    private String duration;
    /**
     * 原价
     */
    private String price;
    /**
     * 优惠价
     */
    private String sale_price;
    /**
     * 实际应用价格
     */
    private String pay_amt;
    /**
     * 订单状态
     */
    private Integer state;
    /**
     * 扩展字段
     */
    private String attach;
    /**
     * 成功支付时间
     */
    private String successed_at;
    /**
     * 创建时间
     */
    private String created_at;

    public void setListid(String listid) {
        this.listid = listid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOut_channel(String out_channel) {
        this.out_channel = out_channel;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setSetmeal_id(String setmeal_id) {
        this.setmeal_id = setmeal_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Boxed Integer: null is accepted, and getSale_type then returns null.
     */
    public void setSale_type(Integer sale_type) {
        this.sale_type = sale_type;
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

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    /**
     * Stored as given and never computed from price or sale_price here, so the three can disagree
     * unless the caller keeps them consistent.
     */
    public void setPay_amt(String pay_amt) {
        this.pay_amt = pay_amt;
    }

    /**
     * null is accepted, so unboxing getState on an order whose state was never set throws
     * NullPointerException.
     */
    public void setState(Integer state) {
        this.state = state;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    /**
     * Times are plain strings; no parsing or format check happens in this class.
     */
    public void setSuccessed_at(String successed_at) {
        this.successed_at = successed_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getListid() {
        return listid;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getOut_channel() {
        return out_channel;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getSetmeal_id() {
        return setmeal_id;
    }

    public String getType() {
        return type;
    }

    public Integer getSale_type() {
        return sale_type;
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

    public String getSale_price() {
        return sale_price;
    }

    public String getPay_amt() {
        return pay_amt;
    }

    public Integer getState() {
        return state;
    }

    public String getAttach() {
        return attach;
    }

    public String getSuccessed_at() {
        return successed_at;
    }

    public String getCreated_at() {
        return created_at;
    }
}
