/*
 * Per-day sleep summary with primitive int counters, copied field by field from a SleepInfo by
 * getSleepInfoEachDay.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SleepInfoEachDay implements Serializable {

    @Expose
    public String userId;
    @Expose
    public String theDate;
    @Expose
    public int totleTimes;
    @Expose
    public int wakeTimes;
    @Expose
    public int lightTimes;
    @Expose
    public int deepTimes;
    @Expose
    public long beginTime;
    @Expose
    public long endTime;

    public static SleepInfoEachDay getSleepInfoEachDay(SleepInfo raw) {
        SleepInfoEachDay sleepInfo = new SleepInfoEachDay();
        // A null raw returns an object with zero counts and times and a null date and user.
        if (raw != null) {
            sleepInfo.beginTime = raw.beginTime;
            sleepInfo.endTime = raw.endTime;
            // Unboxing the SleepInfo Integer counters throws NullPointerException if any of them
            // was set to null.
            sleepInfo.deepTimes = raw.deepTimes;
            sleepInfo.lightTimes = raw.lightTimes;
            sleepInfo.wakeTimes = raw.wakeTimes;
            sleepInfo.theDate = raw.theDate;
            sleepInfo.totleTimes = raw.totleTimes;
            sleepInfo.userId = raw.userId;
        }
        return sleepInfo;
    }
}
