/*
 * Holds one community post as parsed from JSON: author, text and rich content, an optional shared
 * link, media, category, location, an optional questionnaire, popularity flags, and the author's
 * profile and score details. Most setters return this for chaining. Several getters substitute a
 * default when a field is null or empty. getCategoryById resolves the stored categoryId against
 * the category list from Global and falls back to a CommunityCategoryNone. Identity rests on id
 * alone.
 */
package com.solvonor.xinkaishi.bean.community;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.user.UserInfo;
import com.solvonor.xinkaishi.util.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommunityThread implements Serializable {
    @Expose
    @SerializedName("id")
    String id;

    @Expose
    @SerializedName("userId")
    String userId;


    /**
     * Has no SerializedName, so Gson uses the key contentV2. getContentV2 hides a null value here
     * from callers.
     */
    @Expose
    private List<ContentV2> contentV2 = new ArrayList<>();
    @Expose
    @SerializedName("subject")
    String subject;

    @Expose
    @SerializedName("content")
    String content;

    @Expose
    @SerializedName("link")
    String link;

    @Expose
    @SerializedName("linkTitle")
    String linkTitle;

    /**
     * The JSON key is linkDescription, while the field is named linkDesc.
     */
    @Expose
    @SerializedName("linkDescription")
    String linkDesc;

    @Expose
    @SerializedName("linkImgUrl")
    String linkImgUrl;

    @Expose
    @SerializedName("created")
    long created;

    @Expose
    @SerializedName("updated")
    long updated;

    @Expose
    @SerializedName("mediaUrls")
    List<String> mediaUrls = new ArrayList<>();

    @Expose
    @SerializedName("commentCount")
    int commentCount;

    /**
     * Starts as an empty string. getCategoryId turns null into CommunityCategoryNone.NONE_ID but
     * leaves an empty string unchanged.
     */
    @Expose
    @SerializedName("categoryId")
    String categoryId = "";

    @Expose
    @SerializedName("userInfo")
    UserInfo userInfo = new UserInfo();

    /**
     * latitude and longitude are boxed Doubles, so a missing coordinate stays null instead of
     * becoming 0.0.
     */
    @Expose
    @SerializedName("latitude")
    Double latitude;

    @Expose
    @SerializedName("longitude")
    Double longitude;


    /**
     * Mapped from the JSON key questionnaire despite the field's spelling.
     */
    @Expose
    @SerializedName("questionnaire")
    DashboardItemV2 questionnNaire;

    @Expose
    @SerializedName("hot")
    boolean hot;

    @Expose
    @SerializedName("popularity")
    int popularity;

    @Expose
    @SerializedName("essence")
    boolean essence;

    /**
     * showOnTop and lastHot carry no Gson annotations. Like every field except id, they are
     * outside equals and hashCode.
     */
    public boolean showOnTop;

    @Expose
    @SerializedName("userScoreDetail")
    UserScoreDetail userScoreDetail;

    private boolean lastHot;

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

    public boolean isEssence() {
        return essence;
    }

    public CommunityThread setEssence(boolean essence) {
        this.essence = essence;
        return this;
    }

    public boolean isHot() {
        return hot;
    }

    public CommunityThread setHot(boolean hot) {
        this.hot = hot;
        return this;
    }


    public CommunityThread setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
        return this;
    }

    /**
     * Returns the fixed string bad/img/url when linkImgUrl is null or empty, so callers always get
     * a non-empty value. The field itself stays unchanged.
     */
    public String getLinkImgUrl() {

        return TextUtils.isEmpty(linkImgUrl)?"bad/img/url":linkImgUrl;
    }

    public CommunityThread setLinkImgUrl(String linkImgUrl) {
        this.linkImgUrl = linkImgUrl;
        return this;
    }

    /**
     * Creates and stores an empty list when the field is null, so the returned list is always the
     * one the thread keeps.
     */
    public List<String> getMediaUrls() {
        if (mediaUrls == null) {
            mediaUrls = new ArrayList<>();
        }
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

    /**
     * Writes NONE_ID into the field when it is null, so later reads, including getCategoryById,
     * see that value.
     */
    public String getCategoryId() {
        if (categoryId == null) {
            categoryId = CommunityCategoryNone.NONE_ID;
        }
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
     * Any non-zero popularity counts, negative values included.
     */
    public boolean isPopular() {
        return popularity != 0;
    }

    /**
     * Walks the categories from Global in order and returns the first whose getCategoryId equals
     * this thread's categoryId; it compares against categoryId, not id. With no match, or when
     * categoryId is null, it returns a new CommunityCategoryNone. Example: categoryId "c2" against
     * entries with categoryIds "c1" and "c2" returns the second entry. An empty categoryId matches
     * the first listed category whose categoryId is also empty.
     */
    public CommunityCategory getCategoryById() {
        if (this.categoryId != null) {
            Iterator iter = Global.getCommunityCategoriesWithoutSort().iterator();

            CommunityCategory category;
            do {
                if (!iter.hasNext()) {
                    return new CommunityCategoryNone();
                }

                category = (CommunityCategory)iter.next();
                if (this.categoryId == null) {
                    this.categoryId = "none_id";
                }
            } while(!this.categoryId.equals(category.getCategoryId()));

            return category;
        } else {
            CommunityCategory category =  new CommunityCategoryNone();
            return category;
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public CommunityThread setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public DashboardItemV2 getQuestionnNaire() {
        return questionnNaire;
    }

    public CommunityThread setQuestionnNaire(DashboardItemV2 questionnNaire) {
        this.questionnNaire = questionnNaire;
        return this;
    }

    public boolean isLastHot() {
        return lastHot;
    }

    public CommunityThread setLastHot(boolean lastHot) {
        this.lastHot = lastHot;
        return this;
    }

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

    public UserScoreDetail getUserScoreDetail() {
        return userScoreDetail;
    }

    public void setUserScoreDetail(UserScoreDetail userScoreDetail) {
        this.userScoreDetail = userScoreDetail;
    }

    /**
     * When contentV2 is null, returns a fresh empty list without storing it, so items added to
     * that list are not kept. Otherwise returns the stored list.
     */
    public List<ContentV2> getContentV2() {
        return contentV2==null?new ArrayList<ContentV2>():contentV2;
    }

    /**
     * Accepts only an ArrayList, although the getter returns a List.
     */
    public void setContentV2(ArrayList<ContentV2> contentV2) {
        this.contentV2 = contentV2;
    }
}
