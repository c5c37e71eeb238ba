/*
 * Maps one wrist strap activity: an id, a name, start and end times as longs, an image path, an
 * int enabled flag, and created and updated timestamps.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WristStrapActivity implements Serializable{

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("activityName")
    @Expose
    public String activityName;
    @SerializedName("startTime")
    @Expose
    public long startTime;
    @SerializedName("endTime")
    @Expose
    public long endTime;
    @SerializedName("imgPath")
    @Expose
    public String imgPath;
    @SerializedName("enabled")
    @Expose
    public int enabled;
    @SerializedName("created")
    @Expose
    public long created;
    @SerializedName("updated")
    @Expose
    public long updated;
}
