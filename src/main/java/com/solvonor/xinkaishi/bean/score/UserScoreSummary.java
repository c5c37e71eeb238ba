/*
 * Summarises one scoring rule for the user: points per action, the cap, and the points earned so
 * far under that rule. isScoreFinished compares the earned total with the cap, and isScoreDisplay
 * uses that result to hide one-time rules once they are done. UserScoreSummaryAndDetail counts and
 * looks up these entries by the same fields.
 */
package com.solvonor.xinkaishi.bean.score;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserScoreSummary implements Serializable {

    @Expose
    @SerializedName("eachScore")
    int eachScore;
    @Expose
    @SerializedName("maxScore")
    int maxScore;
    /**
     * Read through two getters, getScoreRuleType and getScoreRuleIncreaseType, which return this
     * same field; Unknown remains only when the key is absent.
     */
    @Expose
    @SerializedName("scoreRuleType")
    ScoreRuleIncreaseType scoreRuleIncreaseType = ScoreRuleIncreaseType.Unknown;
    @Expose
    @SerializedName("totalScore")
    int totalScore;

    @Expose
    @SerializedName("scoreRuleName")
    public String scoreRuleName = "";

    public int getEachScore() {
        return eachScore;
    }

    public UserScoreSummary setEachScore(int eachScore) {
        this.eachScore = eachScore;
        return this;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public ScoreRuleIncreaseType getScoreRuleType() {
        return scoreRuleIncreaseType;
    }

    public UserScoreSummary setMaxScore(int maxScore) {
        this.maxScore = maxScore;
        return this;
    }

    public ScoreRuleIncreaseType getScoreRuleIncreaseType() {
        return scoreRuleIncreaseType;
    }

    public UserScoreSummary setScoreRuleIncreaseType(ScoreRuleIncreaseType scoreRuleIncreaseType) {
        this.scoreRuleIncreaseType = scoreRuleIncreaseType;
        return this;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public UserScoreSummary setTotalScore(int totalScore) {
        this.totalScore = totalScore;
        return this;
    }

    /**
     * Returns false only for AddHeadPortrait, BindingPhone, SetBirthday or SetPassword once
     * finished; every other rule still shows at its cap. For example BindingPhone with totalScore
     * 10 and maxScore 10 is hidden, while SignIn with the same numbers is shown.
     */
    public boolean isScoreDisplay() {
        //这几项为一次性的积分项,如果已经完成则不再显示
        if ((ScoreRuleIncreaseType.AddHeadPortrait == scoreRuleIncreaseType
                || ScoreRuleIncreaseType.BindingPhone == scoreRuleIncreaseType
                || ScoreRuleIncreaseType.SetBirthday == scoreRuleIncreaseType
                || ScoreRuleIncreaseType.SetPassword == scoreRuleIncreaseType)
                && isScoreFinished()) {
            return false;
        }
        return true;
    }

    /**
     * Uses >= so a total above the cap also counts as finished; with maxScore 0, as when the key
     * is missing, any non-negative total is finished.
     */
    public boolean isScoreFinished() {
        return totalScore >= maxScore;
    }

}
