/*
 * Pairs one coupon with its group data; the constructor fills both parts, so a freshly constructed
 * instance holds no nulls.
 */
package com.solvonor.xinkaishi.activity.my.coupon.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CouponDetail implements Serializable {
    @Expose
    public Coupon coupon;
    @Expose
    public CouponGroup couponGroup;

    public CouponDetail() {
        coupon = new Coupon();
        couponGroup = new CouponGroup();
    }
}
