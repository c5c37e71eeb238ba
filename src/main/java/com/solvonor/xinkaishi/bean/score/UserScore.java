/*
 * Holds one user's points and grade state as Gson reads it from JSON: grade number, level and
 * name, running score totals, sign-in counters and timestamps, and the badges the user holds.
 * Fields are package-private behind public accessors. Each setter returns this, so calls chain,
 * for example new UserScore().setGrade(2).setSignInDays(5).
 */
package com.solvonor.xinkaishi.bean.score;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserScore implements Serializable {

    @Expose
    @SerializedName("grade")
    int grade;
    @Expose
    @SerializedName("grandTotalScore")
    int grandTotalScore;
    @Expose
    @SerializedName("lastSignInTime")
    long lastSignInTime;
    @Expose
    @SerializedName("scoreEarned")
    int scoreEarned;
    @Expose
    @SerializedName("sign")
    String sign;
    @Expose
    @SerializedName("signInDays")
    int signInDays;
    @Expose
    @SerializedName("signTime")
    long signTime;
    @Expose
    @SerializedName("userId")
    String userId;
    /**
     * gradeLv and gradeName start empty, so display code gets a non-null string when the JSON
     * omits them; an explicit JSON null still replaces them.
     */
    @Expose
    @SerializedName("gradeLv")
    String gradeLv = "";
    @Expose
    @SerializedName("gradeName")
    String gradeName = "";
    /**
     * Starts as an empty list so callers can iterate without a null check when the key is missing.
     * The userBadges key carries full Badge definitions, not UserBadge links.
     */
    @Expose
    @SerializedName("userBadges")
    List<Badge> userBadges = new ArrayList<>();

    public int getGrade() {
        return grade;
    }

    public UserScore setGrade(int grade) {
        this.grade = grade;
        return this;
    }

    public int getGrandTotalScore() {
        return grandTotalScore;
    }

    public UserScore setGrandTotalScore(int grandTotalScore) {
        this.grandTotalScore = grandTotalScore;
        return this;
    }

    public long getLastSignInTime() {
        return lastSignInTime;
    }

    public UserScore setLastSignInTime(long lastSignInTime) {
        this.lastSignInTime = lastSignInTime;
        return this;
    }

    public int getScoreEarned() {
        return scoreEarned;
    }

    public UserScore setScoreEarned(int scoreEarned) {
        this.scoreEarned = scoreEarned;
        return this;
    }

    public String getSign() {
        return sign;
    }

    public UserScore setSign(String sign) {
        this.sign = sign;
        return this;
    }

    public int getSignInDays() {
        return signInDays;
    }

    public UserScore setSignInDays(int signInDays) {
        this.signInDays = signInDays;
        return this;
    }

    public long getSignTime() {
        return signTime;
    }

    public UserScore setSignTime(long signTime) {
        this.signTime = signTime;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public UserScore setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getGradeLv() {
        return gradeLv;
    }

    public UserScore setGradeLv(String gradeLv) {
        this.gradeLv = gradeLv;
        return this;
    }

    public String getGradeName() {
        return gradeName;
    }

    public UserScore setGradeName(String gradeName) {
        this.gradeName = gradeName;
        return this;
    }

    public List<Badge> getUserBadges() {
        // Returns the stored list itself, so any change the caller makes to it shows up in this
        // object.
        return userBadges;
    }

    public UserScore setUserBadges(List<Badge> userBadges) {
        // Stores the given reference as it is; passing null replaces the empty-list default, and
        // later callers must then check for null.
        this.userBadges = userBadges;
        return this;
    }
}
