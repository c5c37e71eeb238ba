/*
 * Pairs a user's running totals with the list of single runs; both start as empty objects, so
 * missing keys leave neither null.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RunInfoBean implements Serializable{
    @SerializedName("runTotalInfo")
    @Expose
    public RunTotalInfo runTotalInfo = new RunTotalInfo();
    @SerializedName("runInfos")
    @Expose
    public List<RunInfo> runInfos = new ArrayList<>();
}
