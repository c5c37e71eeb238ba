/*
 * Gson model carrying lists of sport segments, heart-rate samples and sleep summaries, each list
 * starting empty rather than null.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SyncHistory implements Serializable {
    @Expose
    public List<SportInfo> sportInfos = new ArrayList<>();
    @Expose
    public List<HeartRate> heartRates = new ArrayList<>();
    @Expose
    public List<SleepInfo> sleepInfos = new ArrayList<>();

}
