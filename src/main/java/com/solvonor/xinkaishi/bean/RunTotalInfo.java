/*
 * Maps a user's running totals: calorie, duration, distance and a frequency count. Unlike RunInfo,
 * whose duration is an int, duration here is a long.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RunTotalInfo implements Serializable {
    @SerializedName("userId")
    @Expose
    public String userId;
    @SerializedName("calorie")
    @Expose
    public double calorie;
    @SerializedName("duration")
    @Expose
    public long duration;
    @SerializedName("distance")
    @Expose
    public double distance;
    @SerializedName("frequency")
    @Expose
    public int frequency;
}
