/*
 * Collects one sync's results from the band: the converted lists sportInfos, sleepInfos and
 * heartRates are exposed to Gson, while the matching raw library lists and the step count are not.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.ixdevia.desaypatterns.patterns.DataHeartRate;
import com.ixdevia.desaypatterns.patterns.DataSleep;
import com.ixdevia.desaypatterns.patterns.DataSportsChips;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BraceLetSyncData implements Serializable {
    @Expose
    public List<SportInfo> sportInfos = new ArrayList<>();
    public List<DataSportsChips> dataSportsChipses = new ArrayList<>();
    @Expose
    public List<SleepInfo> sleepInfos = new ArrayList<>();
    public List<DataSleep> dataSleeps = new ArrayList<>();
    @Expose
    public List<HeartRate> heartRates = new ArrayList<>();
    public List<DataHeartRate> dataHeartRates = new ArrayList<>();
    public int steps;
}
