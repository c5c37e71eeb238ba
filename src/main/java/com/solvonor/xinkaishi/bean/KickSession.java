/*
 * Records a session as a count with start and end times, an optional score detail and a session
 * id, all mapped to JSON through Gson. Equality and hashing ignore count, end time and id and rest
 * only on DateUtil.resetToDay(startTime). A set of sessions therefore keeps at most one per value
 * of that result.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.util.DateUtil;

import java.io.Serializable;

public class KickSession implements Serializable {
    @Expose
    @SerializedName("id")
    String sessionId;
    @Expose
    @SerializedName("cnt")
    int count;
    @Expose
    @SerializedName("startTime")
    long startTime;

    @Expose
    @SerializedName("endTime")
    long endTime;

    @Expose
    @SerializedName("userScoreDetail")
    UserScoreDetail userScoreDetail;

    /**
     * The id is not set here, so it stays null until setSessionId or deserialization fills it.
     */
    public KickSession(int count, long startTime, long endTime) {
        this.count = count;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Unlike most setters here, this one returns nothing, so it cannot be chained.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getCount() {
        return count;
    }

    public KickSession setCount(int count) {
        this.count = count;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public KickSession setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public KickSession setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public UserScoreDetail getUserScoreDetail() {
        return userScoreDetail;
    }

    public KickSession setUserScoreDetail(UserScoreDetail userScoreDetail) {
        this.userScoreDetail = userScoreDetail;
        return this;
    }

    // sessions starting on the same day are treated as equal
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KickSession that = (KickSession) o;

        return DateUtil.resetToDay(startTime) == DateUtil.resetToDay(that.startTime);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit day value into an int by XOR of its high and low halves, the same form
        // Long.hashCode uses. Since it hashes the value equals compares, equal sessions always get
        // equal hashes.
        return (int) (DateUtil.resetToDay(startTime) ^ (DateUtil.resetToDay(startTime) >>> 32));
    }
}
