/*
 * Gson-mapped wrapper for an "items" array of HeartbeatSession entries.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HeartbeatSessions implements Serializable {

    @Expose
    @SerializedName("items")
    List<HeartbeatSession> sessionList = new ArrayList<HeartbeatSession>();

    public List<HeartbeatSession> getSessionList() {
        return sessionList;
    }

    public HeartbeatSessions setSessionList(List<HeartbeatSession> sessionList) {
        this.sessionList = sessionList;
        return this;
    }
}
