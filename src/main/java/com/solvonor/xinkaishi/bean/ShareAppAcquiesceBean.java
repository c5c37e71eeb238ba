/*
 * Maps the share settings for one platform: id, title, content, timestamps and a version. Title
 * and content default to a fixed literal, so a share has text when the JSON omits them. Here
 * created and updated are strings, not longs.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareAppAcquiesceBean implements Serializable {

    @SerializedName("platform")
    @Expose
    public String platform;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("title")
    @Expose
    public String title = "\u5fc3\u5f00\u59cb";
    @SerializedName("content")
    @Expose
    public String content = "\u5fc3\u5f00\u59cb";
    @SerializedName("created")
    @Expose
    public String created;
    @SerializedName("updated")
    @Expose
    public String updated;
    @SerializedName("version")
    @Expose
    public int version;
}
