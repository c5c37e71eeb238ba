/*
 * Holds a heart-rate sample taken during a run, built from a DataHeartRate by getRunHeartRate;
 * unlike HeartRate it carries no type.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.ixdevia.desaypatterns.patterns.DataHeartRate;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RunHeartRate implements Serializable {
    @Expose
    public String userId;
    @Expose
    public int rate;
    @Expose
    public long time;

    public static RunHeartRate getRunHeartRate(DataHeartRate raw) {
        RunHeartRate heartRate = new RunHeartRate();
        // A null raw returns an object with zero rate and time and no userId.
        if (raw != null) {
            heartRate.rate = raw.getHeartRateValue();
            heartRate.time = raw.getTime().getStartTime().getTime();
            heartRate.userId = raw.getUserAccount();
        }
        return heartRate;
    }
}
