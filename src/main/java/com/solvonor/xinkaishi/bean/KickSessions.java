/*
 * Wraps the session list read from the JSON key "items". The getter returns the stored list
 * itself, so changes made through it change this object.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KickSessions implements Serializable {
    @Expose
    @SerializedName("items")
    List<KickSession> sessionList = new ArrayList<>();

    public List<KickSession> getSessionList() {
        return sessionList;
    }

    public KickSessions setSessionList(List<KickSession> sessionList) {
        this.sessionList = sessionList;
        return this;
    }
}
