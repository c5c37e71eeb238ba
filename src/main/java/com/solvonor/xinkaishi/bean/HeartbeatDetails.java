/*
 * Gson-mapped pair of one heartbeat session, read from the JSON key "heartbeat", and its User,
 * with chainable setters.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.user.User;

import java.io.Serializable;

public class HeartbeatDetails implements Serializable {

    /**
     * Starts as a session with rate 0 and time 0. The getter returns non-null unless the JSON
     * gives "heartbeat" as null or a setter passes null.
     */
    @Expose
    @SerializedName("heartbeat")
    HeartbeatSession heartbeatSession = new HeartbeatSession(0, 0);
    /**
     * Starts as a fresh User rather than null, under the same conditions as the session above.
     */
    @Expose
    @SerializedName("user")
    User user = new User();

    public HeartbeatSession getHeartbeatSession() {
        return heartbeatSession;
    }

    public HeartbeatDetails setHeartbeatSession(HeartbeatSession heartbeatSession) {
        this.heartbeatSession = heartbeatSession;
        return this;
    }

    public User getUser() {
        return user;
    }

    public HeartbeatDetails setUser(User user) {
        this.user = user;
        return this;
    }
}
