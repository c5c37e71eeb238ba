/*
 * A distributor record read from JSON, with created and updated stamps, a url and a join flag.
 */
package com.solvonor.xinkaishi.bean.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Distributor implements Serializable{

    @SerializedName("created")
    @Expose
    public long created;
    @SerializedName("updated")
    @Expose
    public long updated;
    /**
     * Starts as an empty string rather than null, so it stays non-null when the JSON leaves the
     * key out.
     */
    @SerializedName("url")
    @Expose
    public String url = "";
    @SerializedName("join")
    @Expose
    public boolean join;
}
