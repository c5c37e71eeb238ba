/*
 * Three cart counters read from JSON as ints, so a missing key leaves its counter at 0. Same shape
 * as MallUserDataCartSnapshotBean.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallHomeDataCartSnapshotBean implements Serializable {
    @Expose
    @SerializedName("allNum")
    public int allNum;
    @Expose
    @SerializedName("itemNum")
    public int itemNum;
    @Expose
    @SerializedName("noViewNum")
    public int noViewNum;
}
