/*
 * Describes a link preview with its URL, title, description and image, mapped from JSON keys
 * (title, image, description) that differ from the field names.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LinkDetails implements Serializable {
    @Expose
    @SerializedName("url")
    String url;
    @Expose
    @SerializedName("title")
    String linkTitle;
    /**
     * The image arrives as a nested LinkUrl object, not a plain string.
     */
    @Expose
    @SerializedName("image")
    LinkUrl linkImgUrl;
    @Expose
    @SerializedName("description")
    String linkDesc;

    public String getUrl() {
        return url;
    }

    public LinkDetails setUrl(String link) {
        this.url = link;
        return this;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public LinkDetails setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
        return this;
    }

    public LinkUrl getLinkImgUrl() {
        return linkImgUrl;
    }

    public LinkDetails setLinkImgUrl(LinkUrl linkImgUrl) {
        this.linkImgUrl = linkImgUrl;
        return this;
    }

    public String getLinkDesc() {
        return linkDesc;
    }

    /**
     * Returns nothing, unlike the other setters, so it ends a chain of calls.
     */
    public void setLinkDesc(String linkDesc) {
        this.linkDesc = linkDesc;
    }
}
