package com.solvonor.xinkaishi.bean;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.util.Global;

import java.io.Serializable;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

/**
 * Post bean; identity in equals and hashCode rests on id alone.
 */
public class CommunityThread implements Serializable {

    @SerializedName("id")
    @Expose
    String id;

    @SerializedName("userId")
    @Expose
    String userId;

    @SerializedName("subject")
    @Expose
    String subject;

    @SerializedName("content")
    @Expose
    String content;

    @SerializedName("link")
    @Expose
    String link;

    @SerializedName("linkTitle")
    @Expose
    String linkTitle;

    @SerializedName("linkDescription")
    @Expose
    String linkDesc;

    @SerializedName("linkImgUrl")
    @Expose
    String linkImgUrl;

    @SerializedName("mediaUrls")
    @Expose
    List<String> mediaUrls = Lists.newArrayList();

    @SerializedName("commentCount")
    @Expose
    int commentCount;

    /**
     * Empty by default; an explicit JSON null is turned into NONE_ID by getCategoryId.
     */
    @SerializedName("categoryId")
    @Expose
    String categoryId = "";

    @SerializedName("popularity")
    @Expose
    int popularity;

    @SerializedName("created")
    @Expose
    long created;

    @SerializedName("updated")
    @Expose
    long updated;

    /**
     * Boxed Doubles so a missing location stays null rather than 0.0.
     */
    @SerializedName("latitude")
    @Expose
    Double latitude;

    @SerializedName("longitude")
    @Expose
    Double longitude;

    @SerializedName("userInfo")
    @Expose
    UserInfo userInfo = new UserInfo();


    public String getId() {
        return id;
    }

    public CommunityThread setId(String id) {
        this.id = id;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public CommunityThread setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public CommunityThread setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getContent() {
        return content;
    }

    public CommunityThread setContent(String content) {
        this.content = content;
        return this;
    }

    public String getLink() {
        return link;
    }

    public CommunityThread setLink(String link) {
        this.link = link;
        return this;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public CommunityThread setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
        return this;
    }

    public String getLinkImgUrl() {
        return linkImgUrl;
    }

    public CommunityThread setLinkImgUrl(String linkImgUrl) {
        this.linkImgUrl = linkImgUrl;
        return this;
    }

    public List<String> getMediaUrls() {
        return mediaUrls;
    }

    public CommunityThread setMediaUrls(List<String> mediaUrls) {
        this.mediaUrls = mediaUrls;
        return this;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public CommunityThread setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        return this;
    }

    public String getCategoryId() {
        // Replaces null with NONE_ID and stores it, so the getter never returns null.
        if (categoryId == null) categoryId = CommunityCategoryNone.NONE_ID;
        return categoryId;
    }

    public CommunityThread setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public int getPopularity() {
        return popularity;
    }

    public CommunityThread setPopularity(int popularity) {
        this.popularity = popularity;
        return this;
    }

    public long getCreated() {
        return created;
    }

    public CommunityThread setCreated(long created) {
        this.created = created;
        return this;
    }

    public long getUpdated() {
        return updated;
    }

    public CommunityThread setUpdated(long updated) {
        this.updated = updated;
        return this;
    }

    public Double getLatitude() {
        return latitude;
    }

    public CommunityThread setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public CommunityThread setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getLinkDesc() {
        return linkDesc;
    }

    public void setLinkDesc(String linkDesc) {
        this.linkDesc = linkDesc;
    }

    /**
     * Any non-zero popularity counts as popular, negative values included.
     */
    public boolean isPopular() {
        return popularity != 0;
    }

    /**
     * Looks the category up among Global.getCommunityCategories by id; with a null id or no match
     * it returns a new none category. The context argument is not read.
     */
    public CommunityCategory getCategoryById(Context context) {
        if (categoryId != null) {
            for (CommunityCategory category : Global.getCommunityCategories()) {
                // categoryId was already checked non-null above, so this assignment never runs.
                if (categoryId == null) categoryId = CommunityCategoryNone.NONE_ID;
                if (categoryId.equals(category.getId())) return category;
            }
        } else {
            return new CommunityCategoryNone();
        }

        return new CommunityCategoryNone();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public CommunityThread setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    /**
     * id must be non-null here, otherwise equals and hashCode throw NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommunityThread that = (CommunityThread) o;

        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
