/*
 * Serializable holder for one payment route: a merchant number, bank channel, outside payment
 * channel and payment type. All are strings that start null and are stored exactly as the setters
 * receive them.
 */
package com.hw.houwang.bean;

import java.io.Serializable;

public class PayRouteData implements Serializable {
    /**
     * A fixed serialization ID, independent of the fields' shape.
     */
    private static final long serialVersionUID = 4919865662962830934L;
    /**
     * 商户号
     */
    private String merch_no;
    /**
     * 支付方式
     */
    private String bank_channel;
    /**
     * 外部支付渠道
     */
    private String out_channel;
    /**
     * 支付类型
     */
    private String pay_type;

    public void setMerch_no(String merch_no) {
        this.merch_no = merch_no;
    }

    public void setBank_channel(String bank_channel) {
        this.bank_channel = bank_channel;
    }

    public void setOut_channel(String out_channel) {
        this.out_channel = out_channel;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getMerch_no() {
        return merch_no;
    }

    public String getBank_channel() {
        return bank_channel;
    }

    public String getOut_channel() {
        return out_channel;
    }

    public String getPay_type() {
        return pay_type;
    }
}
