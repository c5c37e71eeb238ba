/*
 * Gson-mapped record of one heartbeat recording: its rate, duration, recording time, audio URL,
 * server id, version, created and updated times, and an attached UserScoreDetail. equals and
 * hashCode depend only on DateUtil.resetToDay(sessionTime). Two sessions whose times reduce to the
 * same value are therefore equal, whatever their ids or rates, and a HashSet or HashMap keeps only
 * one of them.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.util.DateUtil;

import java.io.Serializable;

public class HeartbeatSession implements Serializable {

    /**
     * Several Java names differ from their JSON keys: duration maps to durationSeconds,
     * heartbeatRate to rate, timeCreated to created, sessionTime to recordTime, and heartbeatUrl
     * to audioUrl.
     */
    @Expose
    @SerializedName("durationSeconds")
    int duration;
    @Expose
    @SerializedName("id")
    String id;
    @Expose
    @SerializedName("rate")
    int heartbeatRate;
    @Expose
    @SerializedName("created")
    long timeCreated;
    @Expose
    @SerializedName("recordTime")
    long sessionTime;
    @Expose
    @SerializedName("audioUrl")
    String heartbeatUrl;
    @Expose
    @SerializedName("version")
    String version;
    @Expose
    @SerializedName("updated")
    long timeUpdated;
    @Expose
    @SerializedName("userScoreDetail")
    UserScoreDetail userScoreDetail;

    /**
     * With no no-argument constructor, Gson creates instances without running this constructor.
     * When called directly, count becomes heartbeatRate and startTime becomes sessionTime.
     */
    public HeartbeatSession(int count, long startTime) {
        this.heartbeatRate = count;
        this.sessionTime = startTime;
    }

    public String getSessionId() {
        return id;
    }

    public void setSessionId(String id) {
        this.id = id;
    }

    public int getHeartbeatRate() {
        return heartbeatRate;
    }

    public HeartbeatSession setHeartbeatRate(int count) {
        this.heartbeatRate = count;
        return this;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public HeartbeatSession setSessionTime(long startTime) {
        this.sessionTime = startTime;
        return this;
    }

    public String getHeartbeatUrl() {
        return heartbeatUrl;
    }

    public void setHeartbeatUrl(String heartbeatUrl) {
        this.heartbeatUrl = heartbeatUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HeartbeatSession that = (HeartbeatSession) o;
        // Compares only the day-reduced sessionTime; id, rate, URL and score are ignored.
        return (DateUtil.resetToDay(sessionTime) == DateUtil.resetToDay(that.sessionTime));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit reduced time into an int the same way Long.hashCode does. Because it
        // uses the same resetToDay value as equals, equal sessions always hash alike.
        return (int) (DateUtil.resetToDay(sessionTime) ^ (DateUtil.resetToDay(sessionTime) >>> 32));
    }

    public UserScoreDetail getUserScoreDetail() {
        return userScoreDetail;
    }

    public void setUserScoreDetail(UserScoreDetail userScoreDetail) {
        this.userScoreDetail = userScoreDetail;
    }
}
