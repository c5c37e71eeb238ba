/*
 * Gson response envelope for binding a device: retCode, retMsg and success carry the call's
 * outcome, and data holds the bound device record.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BindingDeviceBean implements Serializable {

    @Expose
    @SerializedName("data")
    public BindingDeviceDataBean data;
    @Expose
    @SerializedName("retCode")
    public int retCode;
    @Expose
    @SerializedName("retMsg")
    public String retMsg;
    @Expose
    @SerializedName("success")
    public boolean success;
}
