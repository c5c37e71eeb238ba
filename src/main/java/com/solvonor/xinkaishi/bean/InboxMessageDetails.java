/*
 * Gson-mapped payload of an inbox message that holds the fields of every kind at once: a
 * CommunityThread from the JSON key "post", comment and post ids, title, alert, subject,
 * description, image and link fields, fanUserId, content and couponId. Every string except
 * fanUserId starts non-null, and thread starts as a new CommunityThread, so readers get non-null
 * values unless the JSON sends explicit nulls. Most setters return this for chaining, while
 * setContent and setCouponId return void.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.community.CommunityThread;

import java.io.Serializable;

public class InboxMessageDetails implements Serializable {

    /**
     * The Java name thread is read from the JSON key "post", and InboxMessage.getThread returns
     * this object.
     */
    @Expose
    @SerializedName("post")
    CommunityThread thread = new CommunityThread();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Mapped from the JSON key "commentId". InboxMessage.getThreadCommentId forwards here.
     */
    @Expose
    @SerializedName("commentId")
    String threadCommentId = "";

    @Expose
    @SerializedName("title")
    String title = "";

    @Expose
    @SerializedName("alert")
    String alert = "";

    /**
     * Readable through getPostId, but this class has no setter for it.
     */
    @Expose
    @SerializedName("postId")
    String postId = "";

    /**
     * The only string with no initial value, and this class has no accessor for it. It stays null
     * unless the JSON supplies fanUserId.
     */
    @Expose
    @SerializedName("fanUserId")
    String fanUserId;

    @Expose
    @SerializedName("imgUrl")
    String imgUrl = "";

    @Expose
    @SerializedName("imgLinkUrl")
    String imgLinkUrl = "";

    @Expose
    @SerializedName("subject")
    String subject = "";

    @Expose
    @SerializedName("description")
    String description = "";
    @Expose
    @SerializedName("url")
    String url = "";
    @Expose
    @SerializedName("linkTitle")
    String linkTitle = "";
    @Expose
    @SerializedName("linkDescription")
    String linkDescription = "";
    @Expose
    @SerializedName("linkUrl")
    String linkUrl = "";
    @Expose
    @SerializedName("linkImgUrl")
    String linkImgUrl = "";
    /**
     * The payload's own id, separate from InboxMessage.id, which is what drives message equality.
     */
    @Expose
    @SerializedName("id")
    String id = "";

    @Expose
    @SerializedName("content")
    String content = "";

    @Expose
    @SerializedName("couponId")
    String couponId = "";

    public CommunityThread getThread() {
        return thread;
    }

    public InboxMessageDetails setThread(CommunityThread thread) {
        this.thread = thread;
        return this;
    }

    public String getThreadCommentId() {
        return threadCommentId;
    }

    public InboxMessageDetails setThreadCommentId(String threadCommentId) {
        this.threadCommentId = threadCommentId;
        return this;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public InboxMessageDetails setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String getPostId() {
        return postId;
    }

    public String getImgLinkUrl() {
        return imgLinkUrl;
    }

    public InboxMessageDetails setImgLinkUrl(String imgLinkUrl) {
        this.imgLinkUrl = imgLinkUrl;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public InboxMessageDetails setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public InboxMessageDetails setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public InboxMessageDetails setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public InboxMessageDetails setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
        return this;
    }

    public String getLinkDescription() {
        return linkDescription;
    }

    public InboxMessageDetails setLinkDescription(String linkDescription) {
        this.linkDescription = linkDescription;
        return this;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public InboxMessageDetails setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
        return this;
    }

    public String getLinkImgUrl() {
        return linkImgUrl;
    }

    public InboxMessageDetails setLinkImgUrl(String linkImgUrl) {
        this.linkImgUrl = linkImgUrl;
        return this;
    }

    /**
     * Like postId, alert has a getter but no setter, so only deserialization or same-package code
     * assigns it.
     */
    public String getAlert() {
        return alert;
    }

    public String getId() {
        return id;
    }

    public InboxMessageDetails setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public InboxMessageDetails setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getCouponId() {
        return couponId;
    }

    /**
     * Returns void like setContent, so it cannot be chained.
     */
    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }
}
