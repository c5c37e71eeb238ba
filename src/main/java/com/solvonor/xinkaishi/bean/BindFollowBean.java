/*
 * Response envelope with the same retCode, retMsg and success fields as BaseEmptyResult, plus a
 * data payload of type BindFollowDataBean.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BindFollowBean implements Serializable {
    @SerializedName("retCode")
    @Expose
    public int retCode;

    @SerializedName("retMsg")
    @Expose
    public String retMsg;

    @SerializedName("success")
    @Expose
    public boolean success;

    @SerializedName("data")
    @Expose
    public BindFollowDataBean data;
}
