/*
 * Holds the extra detail that Gson reads for a dashboard item: a description, a link, comment and
 * like counts, two flags read from userNoted and userLiked, and a list of comments. Fields start
 * non-null or zero, so a key missing from the JSON keeps the default, but an explicit JSON null
 * replaces it. Each setter returns the same object, so calls can be chained.
 */
package com.solvonor.xinkaishi.bean.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.ModuleComment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DashboardItemV2Extras implements Serializable {

    @Expose
    @SerializedName("description")
    String description = "";

    @Expose
    @SerializedName("linkUrl")
    String linkUrl = "";

    /**
     * Read from the JSON key noteCnt, not commentsCount; renaming the field is harmless, but
     * changing the annotation value stops it being filled.
     */
    @Expose
    @SerializedName("noteCnt")
    int commentsCount = 0;

    @Expose
    @SerializedName("likes")
    int likesCount = 0;

    @Expose
    @SerializedName("userNoted")
    boolean commented;

    @Expose
    @SerializedName("userLiked")
    boolean liked;

    /**
     * Comments arrive under the key items; the initial empty list lets callers iterate without a
     * null check when the key is absent.
     */
    @Expose
    @SerializedName("items")
    List<ModuleComment> comments = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public DashboardItemV2Extras setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public DashboardItemV2Extras setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
        return this;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public DashboardItemV2Extras setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
        return this;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public DashboardItemV2Extras setLikesCount(int likesCount) {
        this.likesCount = likesCount;
        return this;
    }

    public boolean isCommented() {
        return commented;
    }

    public DashboardItemV2Extras setCommented(boolean commented) {
        this.commented = commented;
        return this;
    }

    public boolean isLiked() {
        return liked;
    }

    public DashboardItemV2Extras setLiked(boolean liked) {
        this.liked = liked;
        return this;
    }

    public List<ModuleComment> getComments() {
        return comments;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes show through
     * getComments; null is accepted.
     */
    public DashboardItemV2Extras setComments(List<ModuleComment> comments) {
        this.comments = comments;
        return this;
    }
}
