/*
 * Top-level reply for the mall home data: a success flag, a numeric return code with its message,
 * and the payload, read straight into public fields.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallHomeBean implements Serializable {

    @Expose
    @SerializedName("success")
    public boolean success;
    @Expose
    @SerializedName("retCode")
    public int retCode;
    @Expose
    @SerializedName("retMsg")
    public String retMsg;

    @Expose
    @SerializedName("data")
    public MallHomeDataBean data;

}
