/*
 * Gson-mapped, Serializable record of one contraction: its startTime, continueTime and
 * intervalTime, an int state code, and an id, version and userId.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contraction implements Serializable {

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("version")
    public float version;

    @Expose
    @SerializedName("startTime")
    public long startTime;

    @Expose
    @SerializedName("userId")
    public String userId;

    @Expose
    @SerializedName("continueTime")
    public int continueTime;

    @Expose
    @SerializedName("intervalTime")
    public int intervalTime;

    @Expose
    @SerializedName("state")
    public int state;

    /**
     * Sets only startTime, continueTime and state. The id, version, intervalTime and userId fields
     * keep their Java defaults (0, 0f, 0, null) until they are assigned.
     */
    public Contraction(long startTime, int continueTime, int state) {
        this.startTime = startTime;
        this.continueTime = continueTime;
        this.state = state;
    }

    /**
     * A no-argument constructor that Gson can use when it builds instances from JSON.
     */
    public Contraction() {
    }

}
