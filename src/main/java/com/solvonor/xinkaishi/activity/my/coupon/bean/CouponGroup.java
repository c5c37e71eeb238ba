/*
 * Group-level coupon data: a list row shows money as the price, name as the title and desc as the
 * detail, and formats startTime and endTime as millisecond dates.
 */
package com.solvonor.xinkaishi.activity.my.coupon.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CouponGroup implements Serializable {
    @Expose
    public long startTime;
    @Expose
    public long endTime;
    @Expose
    public int num;
    @Expose
    public int money;
    @Expose
    public boolean deleted;
    @Expose
    public String name;
    @Expose
    public String organization;
    @Expose
    public String desc;
    @Expose
    public long activityId;
    @Expose
    public long productId;
}
