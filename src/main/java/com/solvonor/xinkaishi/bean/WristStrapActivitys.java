/*
 * Pairs a smile action string with one wrist strap activity; neither has a default, so an absent
 * key leaves its field null.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WristStrapActivitys implements Serializable{

    @SerializedName("smileAction")
    @Expose
    public String smileAction;
    @SerializedName("wristStrapActivity")
    @Expose
    public WristStrapActivity wristStrapActivity;
}
