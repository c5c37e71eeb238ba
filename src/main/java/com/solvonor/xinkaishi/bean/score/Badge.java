/*
 * Describes one badge as Gson maps it from JSON, including separate icon paths for the earned and
 * not-yet-earned states. Every field is public with no accessors, and the class is Serializable so
 * Java serialization can copy it whole.
 */
package com.solvonor.xinkaishi.bean.score;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Badge implements Serializable {
    @Expose
    @SerializedName("code")
    public String code;
    /**
     * condition, name and remarks start as empty strings, so they stay non-null when the JSON
     * omits their keys, because Gson builds the object through the implicit no-argument
     * constructor; an explicit JSON null still overwrites them.
     */
    @Expose
    @SerializedName("condition")
    public String condition = "";
    @Expose
    @SerializedName("created")
    public long created;
    @Expose
    @SerializedName("disabled")
    public int disabled;
    @Expose
    @SerializedName("grantMode")
    public int grantMode;
    @Expose
    @SerializedName("iconPath")
    public String iconPath;
    //未获得时显示的图标
    @Expose
    @SerializedName("unusedIconPath")
    public String unusedIconPath;

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("name")
    public String name = "";
    @Expose
    @SerializedName("remarks")
    public String remarks = "";
    @Expose
    @SerializedName("updated")
    public long updated;
    @Expose
    @SerializedName("version")
    public String version;
}
