/*
 * Holds one comment on a community post: who wrote it, which post and parent comment it belongs
 * to, its text, media links, creation time, removal flag, and the author's profile and score
 * details. Fields are reached through getters and setters. Most setters return this, so calls can
 * be chained.
 */
package com.solvonor.xinkaishi.bean.community;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.user.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityComment implements Serializable
{

    @Expose
    @SerializedName("id")
    String id;
    @Expose
    @SerializedName("userId")
    String userId;
    @Expose
    @SerializedName("postId")
    String postId;
    @Expose
    @SerializedName("parentCommentId")
    String parentCommentId;
    @Expose
    @SerializedName("content")
    String content;
    @Expose
    @SerializedName("created")
    long created;

    @Expose
    @SerializedName("mediaUrls")
    List<String> mediaUrls;

    /**
     * Starts as an empty UserInfo, so getUserInfo returns a non-null value unless something sets
     * the field to null.
     */
    @Expose
    @SerializedName("userInfo")
    UserInfo userInfo = new UserInfo();

    @Expose
    @SerializedName("removed")
    boolean removed;

    /**
     * Has no SerializedName, so Gson uses the field name topCommentId as its key.
     */
    @Expose
    public String topCommentId;

    @Expose
    @SerializedName("userScoreDetail")
    UserScoreDetail userScoreDetail;

    public String getId() {
        return id;
    }

    public CommunityComment setId(String id) {
        this.id = id;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public CommunityComment setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getPostId() {
        return postId;
    }

    public CommunityComment setPostId(String postId) {
        this.postId = postId;
        return this;
    }

    public String getParentCommentId() {
        return parentCommentId;
    }

    public CommunityComment setParentCommentId(String parentCommentId) {
        this.parentCommentId = parentCommentId;
        return this;
    }

    public String getContent() {
        return content;
    }

    public CommunityComment setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * On the first call with no list set, creates and stores an empty one. Callers can then add to
     * the returned list and the comment keeps those additions.
     */
    public List<String> getMediaUrls() {
        if (mediaUrls == null) {
            mediaUrls = new ArrayList<>();
        }
        return mediaUrls;
    }

    public CommunityComment setMediaUrls(List<String> mediaUrls) {
        this.mediaUrls = mediaUrls;
        return this;
    }

    public long getCreated() {
        return created;
    }

    public CommunityComment setCreated(long created) {
        this.created = created;
        return this;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public CommunityComment setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public boolean isRemoved() {
        return removed;
    }

    public CommunityComment setRemoved(boolean removed) {
        this.removed = removed;
        return this;
    }

    public UserScoreDetail getUserScoreDetail() {
        return userScoreDetail;
    }

    /**
     * Unlike the other setters, this one returns nothing and cannot continue a chain.
     */
    public void setUserScoreDetail(UserScoreDetail userScoreDetail) {
        this.userScoreDetail = userScoreDetail;
    }
}
