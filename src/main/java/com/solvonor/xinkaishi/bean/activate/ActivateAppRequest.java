/*
 * Holds the four values sent with an app activation request. Gson maps each field to the JSON key
 * named in its annotation.
 */
package com.solvonor.xinkaishi.bean.activate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivateAppRequest {
    @Expose
    @SerializedName("deviceId")
    String deviceId;

    @Expose
    @SerializedName("clientIP")
    String clientIP;

    @Expose
    @SerializedName("deviceType")
    String deviceType;

    @Expose
    @SerializedName("gpid")
    String gpid;

    public ActivateAppRequest() {
    }

    /**
     * The no-argument constructor leaves all four fields null. This one fills every field at once.
     */
    public ActivateAppRequest(String deviceId, String clientIP, String deviceType, String gpid) {
        this.deviceId = deviceId;
        this.clientIP = clientIP;
        this.deviceType = deviceType;
        this.gpid = gpid;
    }
}
