/*
 * Records one change to a user's points: which rule caused it, how much was earned, the totalScore
 * sent with it and a note, plus the record's id, version and created and updated times. Gson fills
 * the fields from JSON, and each setter returns this so calls chain.
 */
package com.solvonor.xinkaishi.bean.score;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserScoreDetail implements Serializable {

    @Expose
    @SerializedName("created")
    long created;
    @Expose
    @SerializedName("id")
    String id;
    @Expose
    @SerializedName("updated")
    long updated;
    @Expose
    @SerializedName("version")
    String version;
    @Expose
    @SerializedName("userId")
    String userId;
    /**
     * scoreEarned is the amount of this one record and totalScore is a separate value from the
     * same JSON object; neither is computed or checked against the other here.
     */
    @Expose
    @SerializedName("scoreEarned")
    int scoreEarned;
    @Expose
    @SerializedName("totalScore")
    int totalScore;
    @Expose
    @SerializedName("note")
    String note;

    /**
     * Stays Unknown when the key is absent, but a name matching no ScoreRuleIncreaseType constant
     * is read as null, so callers of getScoreRuleType must handle null before calling
     * getTextResId.
     */
    @Expose
    @SerializedName("scoreRuleType")
    ScoreRuleIncreaseType scoreRuleType = ScoreRuleIncreaseType.Unknown;

    /**
     * Public with no accessor, and starts empty so it is non-null when the key is missing.
     */
    @Expose
    @SerializedName("scoreRuleName")
    public String scoreRuleName = "";

    public long getCreated() {
        return created;
    }

    public UserScoreDetail setCreated(long created) {
        this.created = created;
        return this;
    }

    public String getId() {
        return id;
    }

    public UserScoreDetail setId(String id) {
        this.id = id;
        return this;
    }

    public long getUpdated() {
        return updated;
    }

    public UserScoreDetail setUpdated(long updated) {
        this.updated = updated;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public UserScoreDetail setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public UserScoreDetail setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public int getScoreEarned() {
        return scoreEarned;
    }

    public UserScoreDetail setScoreEarned(int scoreEarned) {
        this.scoreEarned = scoreEarned;
        return this;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public UserScoreDetail setTotalScore(int totalScore) {
        this.totalScore = totalScore;
        return this;
    }

    public String getNote() {
        return note;
    }

    public UserScoreDetail setNote(String note) {
        this.note = note;
        return this;
    }

    public ScoreRuleIncreaseType getScoreRuleType() {
        return scoreRuleType;
    }

    public UserScoreDetail setScoreRuleType(ScoreRuleIncreaseType scoreRuleType) {
        this.scoreRuleType = scoreRuleType;
        return this;
    }
}
