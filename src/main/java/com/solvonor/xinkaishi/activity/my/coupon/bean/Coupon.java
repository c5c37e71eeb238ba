/*
 * Gson-mapped, serializable record of one issued coupon, holding its code, the url the use button
 * opens and its timestamps; @Expose marks the fields Gson maps when it is set to honor that
 * annotation.
 */
package com.solvonor.xinkaishi.activity.my.coupon.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Coupon implements Serializable {
    @Expose
    public String couponKey;
    @Expose
    public long exportTime;
    @Expose
    public long useTime;
    @Expose
    public boolean export;
    @Expose
    public int status;
    /**
     * 优惠券码
     */
    @Expose
    public String couponCode;
    /**
     * 优惠券地址
     */
    @Expose
    public String url;
    /**
     * 签名字符串
     */
    @Expose
    public String sign;
    @Expose
    public long orderId;
    @Expose
    public long groupId;
    @Expose
    public int indexNum;
}
