/*
 * Gson response envelope whose data is a Coupon, alongside retCode, retMsg, success and an extra
 * mUrl string.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.activity.my.coupon.bean.Coupon;

import java.io.Serializable;

public class CouponGroupResult implements Serializable {

    @Expose
    @SerializedName("data")
    public Coupon data;
    /**
     * Read only from the exact JSON key "mUrl", so a key with different casing leaves this null.
     */
    @Expose
    @SerializedName("mUrl")
    public String mUrl;
    @Expose
    @SerializedName("retCode")
    public int retCode;
    @Expose
    @SerializedName("retMsg")
    public String retMsg;
    @Expose
    @SerializedName("success")
    public boolean success;

}
