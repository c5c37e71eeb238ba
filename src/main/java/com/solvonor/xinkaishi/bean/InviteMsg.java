/*
 * Gson response envelope whose data is a plain string, alongside retCode, retMsg and success.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InviteMsg implements Serializable {

    @Expose
    @SerializedName("data")
    public String data;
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
