/*
 * Holds one journal record for JSON exchange through Gson, with chainable setters that return the
 * same instance. Identity rests only on id: equals and hashCode ignore every other field, and
 * clone gives the copy its own media list. The getters for mediaUrls and contentType substitute
 * defaults when the field is null.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;

import java.io.Serializable;
import java.util.ArrayList;

public class JournalEntry implements Serializable, Cloneable {
    @Expose
    @SerializedName("id")
    String id = "";
    @Expose
    @SerializedName("userId")
    String userId = "";
    @Expose
    @SerializedName("created")
    long date;
    @Expose
    @SerializedName("content")
    String content = "";
    @Expose
    @SerializedName("mediaCoverUrl")
    String mediaCoverUrl = "";
    @Expose
    @SerializedName("mediaUrls")
    ArrayList<String> mediaUrls = new ArrayList<>();
    @Expose
    @SerializedName("heartbeatId")
    String heartbeatId = "";

    @Expose
    @SerializedName("userBabyId")
    String userBabyId = "";

    /**
     * Boxed so a missing weight stays null instead of reading as 0.0; height works the same way.
     */
    @Expose
    @SerializedName("weight")
    Double weight;

    @Expose
    @SerializedName("height")
    Double height;

    /**
     * Starts as OTHER for objects built in code, but getContentType turns null into TEXT. So new
     * JournalEntry("x").getContentType() gives OTHER, while an entry whose field is null gives
     * TEXT.
     */
    @Expose
    @SerializedName("contentType")
    ContentType contentType = ContentType.OTHER;

    @Expose
    @SerializedName("userScoreDetail")
    UserScoreDetail userScoreDetail;

    public JournalEntry(ContentType type) {
        contentType = type;
    }

    public JournalEntry(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public JournalEntry setId(String id) {
        this.id = id;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public JournalEntry setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public long getDate() {
        return date;
    }

    public JournalEntry setDate(long date) {
        this.date = date;
        return this;
    }

    public String getContent() {
        return content;
    }

    public JournalEntry setContent(String content) {
        this.content = content;
        return this;
    }

    public String getMediaCoverUrl() {
        return mediaCoverUrl;
    }

    public JournalEntry setMediaCoverUrl(String mediaCoverUrl) {
        this.mediaCoverUrl = mediaCoverUrl;
        return this;
    }

    public ArrayList<String> getMediaUrls() {
        // The empty list built for a null field is not stored back, so the field stays null until
        // setMediaUrls runs. Otherwise the live list is returned, and changes to it change this
        // entry.
        return mediaUrls == null ? new ArrayList<>() : mediaUrls;
    }

    public JournalEntry setMediaUrls(ArrayList<String> mediaUrls) {
        this.mediaUrls = mediaUrls;
        return this;
    }

    public String getHeartbeatId() {
        return heartbeatId;
    }

    public JournalEntry setHeartbeatId(String heartbeatId) {
        this.heartbeatId = heartbeatId;
        return this;
    }


    public String getUserBabyId() {
        return userBabyId;
    }

    public JournalEntry setUserBabyId(String userBabyId) {
        this.userBabyId = userBabyId;
        return this;
    }

    public Double getWeight() {
        return weight;
    }

    public JournalEntry setWeight(Double weight) {
        this.weight = weight;
        return this;
    }

    public Double getHeight() {
        return height;
    }

    public JournalEntry setHeight(Double height) {
        this.height = height;
        return this;
    }

    public ContentType getContentType() {
        // Writes the TEXT fallback into the field, so later reads and serialization see TEXT too.
        if (contentType == null) {
            contentType = ContentType.TEXT;
        }
        return contentType;
    }

    public JournalEntry setContentType(ContentType contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JournalEntry that = (JournalEntry) o;

        // Only id is compared, and it is dereferenced, so it must not be null. Entries with equal
        // ids count as one in sets and maps whatever their content.
        return id.equals(that.id);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, so userScoreDetail stays shared between
        // copies. A null mediaUrls becomes an empty list on the copy because getMediaUrls
        // substitutes one.
        JournalEntry newJE = (JournalEntry)super.clone();
        // give the copy its own media list
        newJE.setMediaUrls((ArrayList<String>)getMediaUrls().clone());
        return newJE;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public UserScoreDetail getUserScoreDetail() {
        return userScoreDetail;
    }

    public void setUserScoreDetail(UserScoreDetail scoreDetail) {
        this.userScoreDetail = scoreDetail;
    }

    /**
     * Gson matches constants by name, so the lowercase all binds only to the JSON text "all". An
     * unknown string is read as null, which getContentType then reports as TEXT.
     */
    public enum ContentType {
        BELLY_PICTURE,
        HEARTBEAT,
        TEXT,
        IMAGE,
        VIDEO,
        AUDIO,
        NEW_BABY,
        BABY_SIZE,
        all,
        OTHER
    }
}
