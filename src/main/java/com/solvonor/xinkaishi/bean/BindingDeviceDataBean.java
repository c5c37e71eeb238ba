/*
 * Gson-mapped device record nested in BindingDeviceBean.data, with the device's mac and name, an
 * owner userId, an int enabled flag, created and updated longs, and a score detail.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BindingDeviceDataBean implements Serializable {

    @Expose
    @SerializedName("created")
    public long created;
    @Expose
    @SerializedName("enabled")
    public int enabled;
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("mac")
    public String mac;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("updated")
    public long updated;
    @Expose
    @SerializedName("userId")
    public String userId;
    /**
     * There is no initializer, so this stays null when the JSON has no userScoreDetail key.
     */
    @Expose
    @SerializedName("userScoreDetail")
    public BindingDeviceDataUserScoreDetailBean userScoreDetail;

}
