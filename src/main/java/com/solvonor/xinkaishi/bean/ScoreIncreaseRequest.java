/*
 * Wraps one score rule type as the body of a score increase request. It has no getter and, unlike
 * its neighbours, is not Serializable.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.score.ScoreRuleIncreaseType;

public class ScoreIncreaseRequest {


    @SerializedName("scoreRuleType")
    @Expose
    ScoreRuleIncreaseType scoreRuleType;

    public ScoreIncreaseRequest(ScoreRuleIncreaseType scoreRuleType) {
        this.scoreRuleType = scoreRuleType;
    }
}
