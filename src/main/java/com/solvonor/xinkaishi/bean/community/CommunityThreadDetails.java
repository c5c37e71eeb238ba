/*
 * Holds one community post together with the viewer-specific data around it: saved state, like
 * detail, pregnancy info, idol flag, score, role and topics. The post itself sits in thread,
 * filled from the JSON key "post". Equality and hashing both depend only on that thread, so two
 * details objects for the same post match in sets and lists even when their saved or like state
 * differs. The setters that return this can be chained; setSaved is a void alternative that writes
 * the same field as setIsSaved.
 */
package com.solvonor.xinkaishi.bean.community;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.bean.score.UserScore;
import com.solvonor.xinkaishi.bean.user.UserDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityThreadDetails implements Serializable {

    public CommunityThreadDetails() {

    }

    public CommunityThreadDetails(CommunityThread thread) {
        this.thread = thread;
    }

    @Expose
    @SerializedName("post")
    public CommunityThread thread = new CommunityThread();

    @Expose
    @SerializedName("isSaved")
    public boolean isSaved;

    @Expose
    public LikeDetail likeDetail = new LikeDetail();

    @Expose
    public String pregnancyInfo = "";

    public CommunityThread getThread() {
        return thread;
    }

    public CommunityThreadDetails setThread(CommunityThread thread) {
        this.thread = thread;
        return this;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public CommunityThreadDetails setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
        return this;
    }

    public List<UserDetails> hotUsers = new ArrayList<>();

    @Expose
    public boolean isIdol;

    @Expose
    @SerializedName("userScore")
    public UserScore userScore;

    @Expose
    @SerializedName("userRole")
    public String userRole;

    public boolean isRecommend;

    @Expose
    public List<Topic> topics = new ArrayList<>();

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public UserScore getUserScore() {
        return userScore;
    }

    public CommunityThreadDetails setUserScore(UserScore userScore) {
        this.userScore = userScore;
        return this;
    }

    public String getUserRole() {
        return userRole;
    }

    public CommunityThreadDetails setUserRole(String userRole) {
        this.userRole = userRole;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommunityThreadDetails that = (CommunityThreadDetails) o;

        return thread.equals(that.thread);
    }

    @Override
    public int hashCode() {
        return thread.hashCode();
    }
}
