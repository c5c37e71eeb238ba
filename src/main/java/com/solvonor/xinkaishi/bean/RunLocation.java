/*
 * Maps one timed point on a run track: x and y are its two coordinates as doubles, time is a long,
 * and userId names the owner.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RunLocation implements Serializable{
    @SerializedName("userId")
    @Expose
    public String userId;
    @SerializedName("time")
    @Expose
    public long time;
    @SerializedName("x")
    @Expose
    public double x;
    @SerializedName("y")
    @Expose
    public double y;
}
