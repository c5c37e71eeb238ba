/*
 * Data payload of the bind-follow reply, describing a score award: the rule name and type, the
 * points earned, the total score, the user id and a note.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BindFollowDataBean implements Serializable {
    @SerializedName("note")
    @Expose
    public String note;

    @SerializedName("scoreRuleName")
    @Expose
    public String scoreRuleName;

    @SerializedName("userId")
    @Expose
    public String userId;

    /**
     * Points earned by this action; totalScore holds the user's total score as reported in the
     * same reply.
     */
    @SerializedName("scoreEarned")
    @Expose
    public int scoreEarned;

    @SerializedName("totalScore")
    @Expose
    public int totalScore;

    @SerializedName("scoreRuleType")
    @Expose
    public String scoreRuleType;
}
