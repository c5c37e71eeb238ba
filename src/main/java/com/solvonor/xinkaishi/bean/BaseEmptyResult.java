/*
 * Gson response envelope for calls whose reply carries no data: only a return code, a message and
 * a success flag.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseEmptyResult implements Serializable {
    @SerializedName("retCode")
    @Expose
    public int retCode;

    @SerializedName("retMsg")
    @Expose
    public String retMsg;

    @SerializedName("success")
    @Expose
    public boolean success;

}
