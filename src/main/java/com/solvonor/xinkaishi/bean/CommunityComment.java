package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

/**
 * Comment bean; created is a long and defaults to 0 when absent.
 */
public class CommunityComment implements Serializable {

    @SerializedName("id")
    @Expose
    String id;

    @SerializedName("userId")
    @Expose
    String userId;

    @SerializedName("postId")
    @Expose
    String postId;

    @SerializedName("parentCommentId")
    @Expose
    String parentCommentId;

    @SerializedName("content")
    @Expose
    String content;

    /**
     * No initializer, so it stays null until the getter or Gson sets it.
     */
    @SerializedName("mediaUrls")
    @Expose
    List<String> mediaUrls;

    @SerializedName("created")
    @Expose
    long created;

    @SerializedName("removed")
    @Expose
    boolean removed;

    /**
     * Default instance avoids nulls when the key is absent, but Gson replaces it with null if the
     * JSON holds an explicit null.
     */
    @SerializedName("userInfo")
    @Expose
    UserInfo userInfo = new UserInfo();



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

    public List<String> getMediaUrls() {
        // Lazily replaces a null list with an empty one so callers can iterate or add without a
        // null check; the new list is kept in the field.
        if (mediaUrls == null) mediaUrls = Lists.newArrayList();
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
}
