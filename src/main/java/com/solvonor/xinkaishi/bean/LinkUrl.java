package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The image of a link preview (LinkDetails.image): an object holding the image's url.
 */
public class LinkUrl implements Serializable {
    /**
     * The JSON key "url" fills the field link.
     */
    @Expose
    @SerializedName("url")
    String link;

    public String getLink() {
        return link;
    }
}
