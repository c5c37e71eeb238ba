/*
 * Holds a heart-rate sample in app form, filled either from a HeartRateData through setRaw or from
 * a DataHeartRate through the static getHeartRate.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.ixdevia.desaypatterns.patterns.DataHeartRate;
import com.google.gson.annotations.Expose;

import ixdevia.desaysportspatternts.HeartRateData;

import java.io.Serializable;

public class HeartRate implements Serializable {
    /**
     * Values stored in rateType.
     */
    public static final int PASSIVE = 1;
    public static final int INITIATE = 2;

    @Expose
    public String userId;
    @Expose
    public int type;
    @Expose
    public int rate;
    @Expose
    public long time;
    @Expose
    public int rateType;

    /**
     * Always marks the reading PASSIVE and leaves userId and type unset.
     */
    public void setRaw(HeartRateData data) {
        time = data.Test_Time;
        rateType = PASSIVE;
        rate = data.Heart_Rate;
    }

    public static HeartRate getHeartRate(DataHeartRate raw) {
        HeartRate heartRate = new HeartRate();
        // A null raw yields an empty HeartRate with zero rate and time.
        if (raw != null) {
            // 202: initiative measurement, 201: passive measurement
            if (raw.getHeartRateType() == 202) {
                heartRate.rateType = INITIATE;
            } else if (raw.getHeartRateType() == 201) {
                heartRate.rateType = PASSIVE;
            }
            heartRate.rate = raw.getHeartRateValue();
            heartRate.time = raw.getTime().getStartTime().getTime();
            heartRate.userId = raw.getUserAccount();
        }
        return heartRate;
    }
}
