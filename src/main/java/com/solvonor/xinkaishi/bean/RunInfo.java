/*
 * Maps one run from JSON: calorie and distance totals, start and end times, an int duration and
 * the average heart rate, plus the track points and heart-rate samples recorded.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.smartband.bean.RunHeartRate;

import java.io.Serializable;
import java.util.List;

public class RunInfo implements Serializable{
    @SerializedName("userId")
    @Expose
    public String userId;
    @SerializedName("calorie")
    @Expose
    public double calorie;
    @SerializedName("startTime")
    @Expose
    public long startTime;
    @SerializedName("endTime")
    @Expose
    public long endTime;
    @SerializedName("distance")
    @Expose
    public double distance;
    @SerializedName("duration")
    @Expose
    public int duration;
    @SerializedName("avgHeartRate")
    @Expose
    public int avgHeartRate;
    /**
     * Neither list has a default, so both are null when the JSON omits them.
     */
    @SerializedName("runLocations")
    @Expose
    public List<RunLocation> runLocations;
    @SerializedName("runHeartRates")
    @Expose
    public List<RunHeartRate> runHeartRates;
}
