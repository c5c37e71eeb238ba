/*
 * Reply wrapper with a success flag, a return code and a message around the user's score and cart
 * counts in data.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallUserDataBean implements Serializable {

    @Expose
    @SerializedName("data")
    public MallUserDataDataBean data;
    @Expose
    @SerializedName("success")
    public boolean success;
    @Expose
    @SerializedName("retCode")
    public int retCode;
    @Expose
    @SerializedName("retMsg")
    public String retMsg;
}
