/*
 * Gson-mapped score entry attached to a bound device record: scoreEarned and totalScore points,
 * the name, type and note of the score rule, and the userId it belongs to.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BindingDeviceDataUserScoreDetailBean  implements Serializable {

    @Expose
    @SerializedName("note")
    public String note;
    @Expose
    @SerializedName("scoreEarned")
    public int scoreEarned;
    @Expose
    @SerializedName("scoreRuleName")
    public String scoreRuleName;
    @Expose
    @SerializedName("scoreRuleType")
    public String scoreRuleType;
    @Expose
    @SerializedName("totalScore")
    public int totalScore;
    @Expose
    @SerializedName("userId")
    public String userId;
}
