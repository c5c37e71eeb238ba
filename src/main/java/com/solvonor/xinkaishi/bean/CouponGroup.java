/*
 * Gson-mapped coupon group: a name, desc and organization, a money amount and num count, an int
 * type, a deleted flag, linked activityId and productId, and startTime and endTime as longs.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CouponGroup implements Serializable {

    /**
     * Gson builds instances through this explicit no-argument constructor, so any field missing
     * from the JSON keeps its Java default (0, false or null).
     */
    public CouponGroup(){}

    @Expose
    @SerializedName("startTime")
    public long startTime;
    @Expose
    @SerializedName("num")
    public int num;
    @Expose
    @SerializedName("organization")
    public String organization;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("deleted")
    public boolean deleted;
    @Expose
    @SerializedName("activityId")
    public long activityId;
    @Expose
    @SerializedName("desc")
    public String desc;
    @Expose
    @SerializedName("productId")
    public long productId;
    @Expose
    @SerializedName("money")
    public int money;
    @Expose
    @SerializedName("endTime")
    public long endTime;
    @Expose
    @SerializedName("type")
    public int type;

}
