/*
 * Three cart counters read from JSON as ints, 0 when absent. It has the same fields and keys as
 * MallHomeDataCartSnapshotBean but is a separate type.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallUserDataCartSnapshotBean implements Serializable {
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
