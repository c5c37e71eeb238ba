/*
 * Gson model of a wristband detail view: score details, the day's sport and sleep summaries, a
 * heart-rate list and today's latest heart rate, with @SerializedName fixing each JSON key to the
 * field's own name.
 */
package com.solvonor.xinkaishi.smartband.bean;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;

import java.io.Serializable;
import java.util.List;

public class WristStrapDetail implements Serializable {
    @Expose
    @SerializedName("userScoreDetail")
    public UserScoreDetail userScoreDetail;
    @Expose
    @SerializedName("sportInfoEachDay")
    public SportInfoEachDay sportInfoEachDay;
    @Expose
    @SerializedName("sleepInfoEachDay")
    public SleepInfoEachDay sleepInfoEachDay;
    @Expose
    @SerializedName("heartRates")
    public List<HeartRate> heartRates;
    @Nullable
    @Expose
    @SerializedName("todayLastHeartRate")
    public HeartRate todayLastHeartRate;
}
